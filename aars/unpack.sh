#!/usr/bin/env bash
# Unzips each copied AAR into target/aar-x/NAME, puts its classes (classes.jar, libs/*.jar) into this module's output,
# rewrites the four things in library res that aapt 1 rejects, and lists the libraries' packages for aapt.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-x classes && mkdir -p aar-x classes
for aar in aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=aar-x/$name
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d classes
  done
  [ -d "$dir/res" ] || continue
  find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"\s*/>#<attr name="\1"/>#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"\s*/>#<attr name="\1"/>#g' {} +
  find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  python3 - "$dir/res" <<'PY'
import re, sys, pathlib
# an <attr> named twice in one <declare-styleable>: keep the first
for f in pathlib.Path(sys.argv[1]).glob('values*/*.xml'):
    text = f.read_text()
    def dedupe(m):
        seen = set()
        def one(a):
            n = a.group(1)
            if n in seen: return ''
            seen.add(n); return a.group(0)
        return re.sub(r'<attr name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', one, m.group(0), flags=re.S)
    new = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)
    if new != text: f.write_text(new)
PY
done
rm -rf classes/META-INF/MANIFEST.MF classes/META-INF/*.SF classes/META-INF/*.RSA classes/META-INF/*.DSA
# SmartRefreshLayout 2.x still names support-library classes: point them at their androidx homes, as a jetifier does.
python3 - classes/com/scwang <<'PY'
import pathlib, struct, sys
MAP = {'android/support/annotation/': 'androidx/annotation/',
       'android/support/design/widget/AppBarLayout': 'com/google/android/material/appbar/AppBarLayout',
       'android/support/design/widget/CoordinatorLayout': 'androidx/coordinatorlayout/widget/CoordinatorLayout',
       'android/support/v4/app/': 'androidx/fragment/app/', 'android/support/v4/content/': 'androidx/core/content/',
       'android/support/v4/view/ViewPager': 'androidx/viewpager/widget/ViewPager', 'android/support/v4/view/': 'androidx/core/view/',
       'android/support/v4/widget/': 'androidx/core/widget/', 'android/support/v7/widget/': 'androidx/recyclerview/widget/'}
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
for f in pathlib.Path(sys.argv[1]).rglob('*.class'):
    b = f.read_bytes(); count = struct.unpack('>H', b[8:10])[0]; out = [b[:10]]; i = 10; n = 1
    while n < count:
        tag = b[i]
        if tag == 1:
            size = struct.unpack('>H', b[i + 1:i + 3])[0]; text = b[i + 3:i + 3 + size].decode('utf-8', 'surrogatepass')
            for old, new in MAP.items(): text = text.replace(old, new)
            data = text.encode('utf-8', 'surrogatepass'); out.append(bytes([1]) + struct.pack('>H', len(data)) + data); i += 3 + size
        else:
            out.append(b[i:i + 1 + SIZES[tag]]); i += 1 + SIZES[tag]
        n += 2 if tag in (5, 6) else 1
    f.write_bytes(b''.join(out) + b[i:])
PY
for m in aar-x/*/AndroidManifest.xml; do
  d=$(dirname "$m"); [ -d "$d/res" ] && sed -nE 's/.*package="([^"]+)".*/\1/p' "$m" | head -1
done | grep -vxE 'androidx\.cardview|androidx\.lifecycle\.viewmodel\.savedstate' | sort -u > aar-packages.txt
