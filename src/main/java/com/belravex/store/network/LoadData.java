/*
 * Turns an Api enum value plus loose call arguments into a Retrofit request stream, and maps
 * failures to user-facing text. getHttpParams first folds the arguments (a leading Map, Pair
 * objects and arrays of Pairs) into one parameter map. It then adds per-endpoint extras such as
 * paging fields and selects the matching ApiService call, usually sending the map as a JSON string
 * built by toRequestBody. __requestProtocol answers the Test and TestList values locally after a
 * delay and passes every other value to the base class. __onError and parseErrorMessage handle
 * failures, turning a 401 result or a thrown exception into a logout or a readable message.
 */
package com.belravex.store.network;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belravex.store.entity.other.TestEntity;
import com.belravex.store.manager.UserInfoManager;
import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.utils._Arrays;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;

/**
 * Request loader whose result type is T and whose request keys are Api enum values; it fills in
 * the hooks the base class calls to build requests, report errors and describe exceptions.
 */
public class LoadData<T> extends BaseRetrofitLoadData<Api, T> {

    /**
     * Host activity, used only to call UserInfoManager.exit on a 401; it stays null for the
     * single-argument constructor, so that path never triggers a logout.
     */
    private Activity activity;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this object; construction therefore has to happen on a Looper thread, normally the
     * main thread, or the Handler constructor throws.
     */
    private Handler handler = new Handler();

    /**
     * Loader with no host, so __onError can never reach the logout branch because activity is
     * null.
     */
    public LoadData(Api api) {
        super(api);
    }

    public LoadData(Api api, Fragment fragment) {
        super(api, fragment);
        // getActivity() is read once here, so a fragment that is not yet attached leaves activity
        // null for the life of this loader, and a 401 then causes no logout.
        activity = fragment.getActivity();
    }

    public LoadData(Api api, Activity activity) {
        super(api, activity);
        this.activity = activity;
    }

    /**
     * Builds the parameter map from the arguments, then returns the Observable for the chosen
     * endpoint; most cases post the map as JSON, list cases also add paging fields, and any Api
     * value not listed returns null.
     */
    @Override
    protected Observable<IHttpResult<T>> getHttpParams(Api api, Object[] objects) throws Exception {
        // Merge a leading Map and any Pair arguments (also those inside an Object[]) into the request params
        Map<String, Object> params = new HashMap<>();
        // Walks every argument once; with an empty array the map stays empty and every JSON case
        // sends an empty object ("{}").
        for (int i = 0; i < objects.length; i++) {
            // Only a Map in the first position is merged, and it is merged before any Pair is
            // read, so a Pair with the same key later in the array overwrites the Map's value; a
            // Map in any other position is ignored.
            if (i == 0 && objects[0] instanceof Map) params.putAll((Map<? extends String, ?>) objects[0]);
            if (objects[i] instanceof Pair) {
                // The key is the Pair's first value as a string, so a Pair built with a number key
                // such as 5 becomes "5"; a repeated key keeps the last value put.
                params.put(((Pair) objects[i]).getFirst().toString(), ((Pair) objects[i]).getSecond());
                // A Pair is never also an Object[], so skipping the array check here only saves a
                // test.
                continue;
            }
            // Handles an array of Pairs passed as one argument; only this one level is unpacked,
            // so Pairs inside a nested array are not read.
            if (objects[i] instanceof Object[]) {
                Object[] pairs = (Object[]) objects[i];
                for (int j = 0; j < pairs.length; j++) {
                    // Elements that are not Pairs, including nulls, are skipped silently rather
                    // than failing the request.
                    if (!(pairs[j] instanceof Pair)) continue;
                    params.put(((Pair) pairs[j]).getFirst().toString(), ((Pair) pairs[j]).getSecond());
                }
            }
        }
        // Each case builds its service proxy with createApi at call time and wraps the result with
        // cast so that it matches Observable<IHttpResult<T>>.
        switch (api) {
            case AccessToken:
                // Unlike the other cases, this one sends the map object itself rather than a JSON
                // string, after adding the app credentials and a client_credential grant type to
                // whatever the caller passed.
                params.put("appid", "YOUR_WECHAT_APP_ID");
                params.put("secret", "YOUR_WECHAT_APP_SECRET");
                params.put("grant_type", "client_credential");
                return cast(Retrofits.Companion.createApi(ApiService.class).getAccessToken(params));
            case Login:
                return cast(Retrofits.Companion.createApi(ApiService.class).login(toRequestBody(params)));
            case LoginForCode:
                return cast(Retrofits.Companion.createApi(ApiService.class).loginForCode(toRequestBody(params)));
            case Feedback:
                return cast(Retrofits.Companion.createApi(ApiService.class).feedback(toRequestBody(params)));
            case Logoff:
                return cast(Retrofits.Companion.createApi(ApiService.class).logoff(toRequestBody(params)));
            case Home:
                return cast(Retrofits.Companion.createApi(ApiService.class).home(toRequestBody(params)));
            case GoodsListForVStore:
                // Paged lists take the page number from the base class on every call and fix the
                // page size at 20, so a caller-supplied pageCurrent or pageSize is always
                // overwritten.
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).goodsListForVStore(toRequestBody(params)));
            case GoodsListForPlatform:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).goodsListForPlatform(toRequestBody(params)));
            case GoodsListForBrand:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).goodsListForBrand(toRequestBody(params)));
            case GoodsDetail:
                return cast(Retrofits.Companion.createApi(ApiService.class).goodsDetail(toRequestBody(params)));
            case GoodsDetailForStore:
                return cast(Retrofits.Companion.createApi(ApiService.class).goodsDetailForStore(toRequestBody(params)));
            case GoodsListForAdvert:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).goodsListForAdvert(toRequestBody(params)));
            case GoodsListForType:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).goodsListForType(toRequestBody(params)));
            case BrandList:
                params.put("pageCurrent", _getNextPage());
                // The brand list asks for a larger page: 20 * 10 = 200 items per request, against
                // 20 for every other paged list here.
                params.put("pageSize", 20 * 10);
                return cast(Retrofits.Companion.createApi(ApiService.class).brandList(toRequestBody(params)));
            case BrandDetail:
                return cast(Retrofits.Companion.createApi(ApiService.class).brandInfo(toRequestBody(params)));
            case GoodsComment:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).commentList(toRequestBody(params)));
            case AddressList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).addressList(toRequestBody(params)));
            case AppendAddress:
                return cast(Retrofits.Companion.createApi(ApiService.class).addAddress(toRequestBody(params)));
            case UpdateAddress:
                return cast(Retrofits.Companion.createApi(ApiService.class).updateAddress(toRequestBody(params)));
            case VerifyCode:
                return cast(Retrofits.Companion.createApi(ApiService.class).verifyCode(toRequestBody(params)));
            case UpdateAccount:
                return cast(Retrofits.Companion.createApi(ApiService.class).updateAccount(toRequestBody(params)));
            case DeleteAddress:
                return cast(Retrofits.Companion.createApi(ApiService.class).deleteAddress(toRequestBody(params)));
            case OrderList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).orderList(toRequestBody(params)));
            case OrderDetail:
                return cast(Retrofits.Companion.createApi(ApiService.class).orderDetail(toRequestBody(params)));
            case OrderAfterSale:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).orderAfterSale(toRequestBody(params)));
            case VOrderAfterSale:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).vOrderAfterSale(toRequestBody(params)));
            case OrderComment:
                return cast(Retrofits.Companion.createApi(ApiService.class).orderComment(toRequestBody(params)));
            case AddressSetDefault:
                return cast(Retrofits.Companion.createApi(ApiService.class).setDefaultAddress(toRequestBody(params)));
            case DefaultAddress:
                return cast(Retrofits.Companion.createApi(ApiService.class).getDefaultAddress(toRequestBody(params)));
            case OrderCancel:
                return cast(Retrofits.Companion.createApi(ApiService.class).orderCancel(toRequestBody(params)));
            case ApplyOrderAfter:
                return cast(Retrofits.Companion.createApi(ApiService.class).applyOrderAfter(toRequestBody(params)));
            case CancelOrderAfter:
                return cast(Retrofits.Companion.createApi(ApiService.class).cancelAfter(toRequestBody(params)));
            case OrderAfterRequest:
                return cast(Retrofits.Companion.createApi(ApiService.class).orderAfterRequest(toRequestBody(params)));
            case ProviderCode:
                return cast(Retrofits.Companion.createApi(ApiService.class).providerCode(toRequestBody(params)));
            case PreOrder:
                return cast(Retrofits.Companion.createApi(ApiService.class).preOrder(toRequestBody(params)));
            case CreateOrder:
                return cast(Retrofits.Companion.createApi(ApiService.class).createOrder(toRequestBody(params)));
            case CalcOrderFee:
                return cast(Retrofits.Companion.createApi(ApiService.class).calcOrderFee(toRequestBody(params)));
            case VOrderList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).vOrderList(toRequestBody(params)));
            case OrderConfirm:
                return cast(Retrofits.Companion.createApi(ApiService.class).orderConfirm(toRequestBody(params)));
            case StaffList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).staffList(toRequestBody(params)));
            case AppendStaff:
                return cast(Retrofits.Companion.createApi(ApiService.class).staffAppend(toRequestBody(params)));
            case UpdateStaffStatus:
                return cast(Retrofits.Companion.createApi(ApiService.class).staffUpdateStatus(toRequestBody(params)));
            case UpdateStaff:
                return cast(Retrofits.Companion.createApi(ApiService.class).staffUpdate(toRequestBody(params)));
            case LogisticsInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).logistics(toRequestBody(params)));
            case LogisticsDetail:
                return cast(Retrofits.Companion.createApi(ApiService.class).logisticsDetail(toRequestBody(params)));
            case EarningInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).earningInfo(toRequestBody(params)));
            case EarningHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).earningHistory(toRequestBody(params)));
            case AddBankInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).addBank(toRequestBody(params)));
            case VInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).vInfo(toRequestBody(params)));
            case VTodayInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).vTodayInfo(toRequestBody(params)));
            case VUpdateInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).vInfoUpdate(toRequestBody(params)));
            case VUserList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).vUserList(toRequestBody(params)));
            case VShelfOn:
                return cast(Retrofits.Companion.createApi(ApiService.class).shelfOn(toRequestBody(params)));
            case SystemConfig:
                return cast(Retrofits.Companion.createApi(ApiService.class).systemConfig(toRequestBody(params)));
            case AppUpdate:
                return cast(Retrofits.Companion.createApi(ApiService.class).appUpdate(toRequestBody(params)));
            case EarningFlowList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).earningFlowList(toRequestBody(params)));
            case EarningUnRecord:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).earningUnRecord(toRequestBody(params)));
            case EarningWithdraw:
                return cast(Retrofits.Companion.createApi(ApiService.class).earningWithdraw(toRequestBody(params)));
            case MessageList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).managementList(toRequestBody(params)));
            case MessageInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).managementInfo(toRequestBody(params)));
            case UpdateBankInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).updateBankInfo(toRequestBody(params)));
            case BankInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).bankInfo(toRequestBody(params)));
            case BatchChangePrice:
                return cast(Retrofits.Companion.createApi(ApiService.class).batchChangePrice(toRequestBody(params)));
            case VShelfOff:
                return cast(Retrofits.Companion.createApi(ApiService.class).shelfOff(toRequestBody(params)));
            case VFixChange:
                return cast(Retrofits.Companion.createApi(ApiService.class).fixChange(toRequestBody(params)));
            case VFixChangeInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).fixChangeInfo(toRequestBody(params)));
            case VFixChangeCalc:
                return cast(Retrofits.Companion.createApi(ApiService.class).fixChangeCalc(toRequestBody(params)));
            case VSingleChange:
                return cast(Retrofits.Companion.createApi(ApiService.class).singleChange(toRequestBody(params)));
            case VSingleChangeInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).singleChangeInfo(toRequestBody(params)));
            case VSingleChangeCalc:
                return cast(Retrofits.Companion.createApi(ApiService.class).singleChangeCalc(toRequestBody(params)));
            case OrderAfterDetail:
                return cast(Retrofits.Companion.createApi(ApiService.class).orderAfterDetail(toRequestBody(params)));
            case OrderAfterStoreDetail:
                return cast(Retrofits.Companion.createApi(ApiService.class).orderAfterStoreDetail(toRequestBody(params)));
            case MessageRead:
                return cast(Retrofits.Companion.createApi(ApiService.class).messageRead(toRequestBody(params)));
            case NotifyList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).notifyList(toRequestBody(params)));
            case NotifyInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).notifyInfo(toRequestBody(params)));
            case NotifyDelete:
                return cast(Retrofits.Companion.createApi(ApiService.class).notifyDelete(toRequestBody(params)));
            case VUserCount:
                return cast(Retrofits.Companion.createApi(ApiService.class).vUserCount(toRequestBody(params)));
            case ModifyPwd:
                return cast(Retrofits.Companion.createApi(ApiService.class).modifyPwd(toRequestBody(params)));
            case SendMsmCode:
                return cast(Retrofits.Companion.createApi(ApiService.class).sendSMSCode(toRequestBody(params)));
            case SendMsmCodeNoAuth:
                return cast(Retrofits.Companion.createApi(ApiService.class).sendSMSCodeNoAuth(toRequestBody(params)));
            case BindPhone:
                return cast(Retrofits.Companion.createApi(ApiService.class).bindPhone(toRequestBody(params)));
            case UpdateBindPhone:
                return cast(Retrofits.Companion.createApi(ApiService.class).updateBindPhone(toRequestBody(params)));
            case CollectList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).collectList(toRequestBody(params)));
            case Area:
                return cast(Retrofits.Companion.createApi(ApiService.class).area(toRequestBody(params)));
            case CollectGoods:
                return cast(Retrofits.Companion.createApi(ApiService.class).collectGoods(toRequestBody(params)));
            case CancelCollect:
                return cast(Retrofits.Companion.createApi(ApiService.class).cancelCollect(toRequestBody(params)));
            case CollectDelete:
                // Sends only the string form of the idList value instead of a JSON body, so
                // callers must supply an idList Pair; without it get returns null and toString
                // throws NullPointerException.
                return cast(Retrofits.Companion.createApi(ApiService.class).collectDelete(params.get("idList").toString()));
            case CreateStoreInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).createStoreInfo(toRequestBody(params)));
            case AddCreateStoreInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).addCreateStoreInfo(toRequestBody(params)));
            case StoreInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).storeInfo(toRequestBody(params)));
            case GoodsDetailForDiscount:
                return cast(Retrofits.Companion.createApi(ApiService.class).goodsDetailForDiscount(toRequestBody(params)));
            case UpdateStoreName:
                return cast(Retrofits.Companion.createApi(ApiService.class).updateStoreName(toRequestBody(params)));
            case MaterialDownload:
                return cast(Retrofits.Companion.createApi(ApiService.class).materialDownload(toRequestBody(params)));
            case MaterialShare:
                return cast(Retrofits.Companion.createApi(ApiService.class).materialShare(toRequestBody(params)));
            case TraceSource:
                return cast(Retrofits.Companion.createApi(ApiService.class).traceability(toRequestBody(params)));
            case MaterialCategory:
                return cast(Retrofits.Companion.createApi(ApiService.class).materialCategory(toRequestBody(params)));
            case MaterialList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).materialList(toRequestBody(params)));
            case LogisticsTotal:
                return cast(Retrofits.Companion.createApi(ApiService.class).logisticsTotal(toRequestBody(params)));
            case TrainList:
                return cast(Retrofits.Companion.createApi(ApiService.class).trainList(toRequestBody(params)));
            case CreateAccount:
                return cast(Retrofits.Companion.createApi(ApiService.class).createAccount(toRequestBody(params)));
            case CreateAccountForVisitors:
                return cast(Retrofits.Companion.createApi(ApiService.class).createAccountForVisitors(toRequestBody(params)));
            case ResetPwd:
                return cast(Retrofits.Companion.createApi(ApiService.class).resetPwd(toRequestBody(params)));
            case ControlGoods:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).controlGoods(toRequestBody(params)));
            case LoginForVisitors:
                return cast(Retrofits.Companion.createApi(ApiService.class).loginForVisitors(toRequestBody(params)));
            case ControlGoodsDetail:
                return cast(Retrofits.Companion.createApi(ApiService.class).controlGoodsDetail(toRequestBody(params)));
            case ControlRequest:
                return cast(Retrofits.Companion.createApi(ApiService.class).controlRequest(toRequestBody(params)));
            case Category:
                return cast(Retrofits.Companion.createApi(ApiService.class).category(toRequestBody(params)));
            case CategoryChild:
                return cast(Retrofits.Companion.createApi(ApiService.class).categoryForChild(toRequestBody(params)));
            case KeyToValue:
                return cast(Retrofits.Companion.createApi(ApiService.class).keyToList(toRequestBody(params)));
            case KeyToIdentify:
                return cast(Retrofits.Companion.createApi(ApiService.class).keyToValue(toRequestBody(params)));
            case VRecommend:
                return cast(Retrofits.Companion.createApi(ApiService.class).recommend(toRequestBody(params)));
            case VRecommendCancel:
                return cast(Retrofits.Companion.createApi(ApiService.class).cancelRecommend(toRequestBody(params)));
            case PayWay:
                return cast(Retrofits.Companion.createApi(ApiService.class).payWay(toRequestBody(params)));
            case LogisticsCompany:
                return cast(Retrofits.Companion.createApi(ApiService.class).logisticsCompany(toRequestBody(params)));
            case SendLogisticsInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).sendLogisticsInfo(toRequestBody(params)));
            case GoodsListForCoupon:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).goodsListForCoupon(toRequestBody(params)));
            case GoodsListForCurrency:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).goodsListForCurrency(toRequestBody(params)));
            case ChooseGoods:
                return cast(Retrofits.Companion.createApi(ApiService.class).goodsChoose(toRequestBody(params)));
            case UploadFile:
                // Here the first argument must be a List of file paths rather than a Map or Pair;
                // the merged params map is not used, and an empty argument array throws
                // ArrayIndexOutOfBoundsException.
                List<String> files = ((List<String>) objects[0]);
                Map<String, RequestBody> fileParams = new HashMap<>();
                for (int i = 0; i < files.size(); i++) {
                    File file = new File(files.get(i));
                    // The key closes the part name's quote and adds a filename attribute, so for
                    // /sdcard/a.png a header written as name="<key>" reads
                    // name="file";filename="a.png"; each part is labelled image/png whatever the
                    // file's real type, and two paths with the same file name share one key, so
                    // only the later file is kept.
                    fileParams.put("file\";filename=\"" + file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
                }
                return cast(Retrofits.Companion.createApi(ApiService.class).uploadFile(fileParams));
            case UploadFileForNoAuth:
                // Same path-list handling as UploadFile but sent through the no-auth upload call;
                // the same argument precondition applies.
                List<String> noAuthFiles = ((List<String>) objects[0]);
                Map<String, RequestBody> noAuthFileParams = new HashMap<>();
                for (int i = 0; i < noAuthFiles.size(); i++) {
                    File file = new File(noAuthFiles.get(i));
                    noAuthFileParams.put("file\";filename=\"" + file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
                }
                return cast(Retrofits.Companion.createApi(ApiService.class).uploadFileForNoAuth(noAuthFileParams));
            case IsCollect:
                return cast(Retrofits.Companion.createApi(ApiService.class).isFavorite(toRequestBody(params)));
            case StoreOrderCount:
                return cast(Retrofits.Companion.createApi(ApiService.class).storeOrderCount(toRequestBody(params)));
            case MemberList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).memberList(toRequestBody(params)));
            case MemberInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).memberInfo(toRequestBody(params)));
            case MemberTodayData:
                return cast(Retrofits.Companion.createApi(ApiService.class).memberToday(toRequestBody(params)));
            case MemberHistoryData:
                return cast(Retrofits.Companion.createApi(ApiService.class).memberHistory(toRequestBody(params)));
            case MemberBuyGoods:
                return cast(Retrofits.Companion.createApi(ApiService.class).memberBuyGoods(toRequestBody(params)));
            case MemberBuyOrder:
                return cast(Retrofits.Companion.createApi(ApiService.class).memberBuyOrder(toRequestBody(params)));
            case MemberRemark:
                return cast(Retrofits.Companion.createApi(ApiService.class).memberRemark(toRequestBody(params)));
            case MemberGoods:
                return cast(Retrofits.Companion.createApi(ApiService.class).memberGoods(toRequestBody(params)));
            case ArticleById:
                return cast(Retrofits.Companion.createApi(ApiService.class).articleById(toRequestBody(params)));
            case Article:
                return cast(Retrofits.Companion.createApi(ApiService.class).article(toRequestBody(params)));
            case ShelfCategory:
                return cast(Retrofits.Companion.createApi(ApiService.class).shelfCategory(toRequestBody(params)));
            case ShelfLog:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).shelfLog(toRequestBody(params)));
            case ShelfUpDown:
                return cast(Retrofits.Companion.createApi(ApiService.class).shelfUpDown(toRequestBody(params)));
            case ShelfForGoodsTrade:
                return cast(Retrofits.Companion.createApi(ApiService.class).shelfForGoodsTrade(toRequestBody(params)));
            case ShelfForGoodsBrand:
                return cast(Retrofits.Companion.createApi(ApiService.class).shelfForGoodsBrand(toRequestBody(params)));
            case CouponAppend:
                return cast(Retrofits.Companion.createApi(ApiService.class).couponAppend(toRequestBody(params)));
            case CouponForGoodsDetail:
                return cast(Retrofits.Companion.createApi(ApiService.class).couponForGoodsDetail(toRequestBody(params)));
            case CouponGetForGoods:
                return cast(Retrofits.Companion.createApi(ApiService.class).getGoodsCoupon(toRequestBody(params)));
            case CouponConvertList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).couponConvertList(toRequestBody(params)));
            case CouponGet:
                return cast(Retrofits.Companion.createApi(ApiService.class).couponGet(toRequestBody(params)));
            case CouponList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).couponList(toRequestBody(params)));
            case CouponStart:
                return cast(Retrofits.Companion.createApi(ApiService.class).couponStart(toRequestBody(params)));
            case CouponStop:
                return cast(Retrofits.Companion.createApi(ApiService.class).couponStop(toRequestBody(params)));
            case CouponManagerList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).couponManagerList(toRequestBody(params)));
            case DiscountStop:
                return cast(Retrofits.Companion.createApi(ApiService.class).discountStop(toRequestBody(params)));
            case DiscountStart:
                return cast(Retrofits.Companion.createApi(ApiService.class).discountStart(toRequestBody(params)));
            case DiscountSave:
                return cast(Retrofits.Companion.createApi(ApiService.class).discountSave(toRequestBody(params)));
            case DiscountDetail:
                return cast(Retrofits.Companion.createApi(ApiService.class).discountDetail(toRequestBody(params)));
            case CouponDetail:
                return cast(Retrofits.Companion.createApi(ApiService.class).couponDetail(toRequestBody(params)));
            case DiscountDetailGoods:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).discountDetailGoods(toRequestBody(params)));
            case CouponDetailGoods:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).couponDetailGoods(toRequestBody(params)));
            case DiscountList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).discountList(toRequestBody(params)));
            case PayDiscountList:
                return cast(Retrofits.Companion.createApi(ApiService.class).payDiscountList(toRequestBody(params)));
            case PayCouponList:
                return cast(Retrofits.Companion.createApi(ApiService.class).payCouponList(toRequestBody(params)));
            case PayCouponList2:
                // Sends the plain string form of the first argument rather than a JSON body, so if
                // that argument is a Map its toString output is what gets sent.
                return cast(Retrofits.Companion.createApi(ApiService.class).payCouponList(objects[0].toString()));
            case LiveList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).liveList(toRequestBody(params)));
            case LiveDetail:
                return cast(Retrofits.Companion.createApi(ApiService.class).liveDetail(toRequestBody(params)));
            case LiveCancel:
                return cast(Retrofits.Companion.createApi(ApiService.class).liveCancel(toRequestBody(params)));
            case LiveApply:
                return cast(Retrofits.Companion.createApi(ApiService.class).liveApply(toRequestBody(params)));
            case LiveApplyList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).liveApplyList(toRequestBody(params)));
            case MessageCount:
                return cast(Retrofits.Companion.createApi(ApiService.class).unReadMsgCount(toRequestBody(params)));
            case UploadPayCert:
                return cast(Retrofits.Companion.createApi(ApiService.class).uploadPayCert(toRequestBody(params)));
            case PayConfirm:
                return cast(Retrofits.Companion.createApi(ApiService.class).payConfirm(toRequestBody(params)));
            case IdCardDefault:
                return cast(Retrofits.Companion.createApi(ApiService.class).idCardDefault(toRequestBody(params)));
            case IdCardModify:
                return cast(Retrofits.Companion.createApi(ApiService.class).idCardModify(toRequestBody(params)));
            case IdCardList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).idCardList(toRequestBody(params)));
            case IdCardInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).idCardInfo(toRequestBody(params)));
            case IdCardDel:
                return cast(Retrofits.Companion.createApi(ApiService.class).idCardDel(toRequestBody(params)));
            case IdCardAdd:
                return cast(Retrofits.Companion.createApi(ApiService.class).idCardAdd(toRequestBody(params)));
            case AuditList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).getAuditHistoryList(toRequestBody(params)));
            case AuditLetterDetail:
                return cast(Retrofits.Companion.createApi(ApiService.class).getAuditLetter(toRequestBody(params)));
            case EarningsCheck:
                return cast(Retrofits.Companion.createApi(ApiService.class).checkEarnings(toRequestBody(params)));
            case SaveAuditLetter:
                return cast(Retrofits.Companion.createApi(ApiService.class).saveAuditLetter(toRequestBody(params)));
            case DisplayDetail:
                return cast(Retrofits.Companion.createApi(ApiService.class).displayDetail(toRequestBody(params)));
            case DisplayActive:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", 20);
                return cast(Retrofits.Companion.createApi(ApiService.class).displayList(toRequestBody(params)));
            case DisplayApply:
                return cast(Retrofits.Companion.createApi(ApiService.class).displayApply(toRequestBody(params)));
            case ActiveInfo:
                return cast(Retrofits.Companion.createApi(ApiService.class).activeInfo(toRequestBody(params)));
            // Api values without a case here, such as Test and TestList, reach the return null
            // below; those two are answered inside __requestProtocol before a network call is
            // made.
            default:
                break;
        }
        return null;
    }

    /**
     * Serialises the map into a JSON object string; HashMap iteration order decides the key order,
     * so the output text can differ between runs for the same content.
     */
    public String toRequestBody(Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            try {
                // With Android's org.json, a null value removes the key instead of writing null,
                // so a Pair whose second value is null leaves that field out of the body.
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * Common error hook; only the default branch exists, so every Api value gets the same 401
     * handling.
     */
    @Override
    protected void __onError(Api api, HttpRequest request, IHttpResult<T> result, boolean isTimeout, String errorMsg) {
        switch (api) {
            default:
                // The code is compared as the string "401", so a result whose code is missing or
                // null never matches and nothing happens.
                if (result != null && "401".equals(result.getCode())) {
                    // Logs out only when a user is logged in and a host activity was captured, so
                    // a 401 on a loader built without a host is ignored.
                    if (UserInfoManager.INSTANCE.isLogin() && activity != null)
                        UserInfoManager.INSTANCE.exit(activity);
                }
                break;
        }
    }

    /**
     * Routes one request: the test values get a canned success after a delay, and all other values
     * go through the base class's network path.
     */
    @Override
    protected void __requestProtocol(final Api api, Object[] objects) {
        switch (api) {
            case Test:
            case TestList:
                // The canned result is built 1000 ms later on the handler's thread, so a caller
                // sees the same start-then-complete order that a real request produces.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A new result object is created on each run; Test completes with no data
                        // and only the success flag and message set.
                        JSONResult result = new JSONResult();
                        result.success = true;
                        result.message = "成功";
                        switch (api) {
                            case TestList:
                                // TestList gets an entity wrapping nine empty strings, enough rows
                                // for a list screen to show items without a server.
                                result.data = new TestEntity(_Arrays.asList("", "", "", "", "", "", "", "", ""));
                                break;
                        }
                        // Delivers the canned result through the same completion path that real
                        // responses use.
                        _onComplete(result);
                    }
                }, 1000);
                break;
            default:
                // Any value other than the two test values follows the normal request flow of the
                // base class.
                super.__requestProtocol(api, objects);
                break;
        }
        // Runs for both branches after the request is started or scheduled; for test values it
        // always fires before the delayed _onComplete.
        _onStart();
    }

    /**
     * Maps a request failure to the message shown to the user, preferring the server's own message
     * from an HTTP error body and falling back to fixed texts.
     */
    @Override
    protected String parseErrorMessage(Throwable throwable) {
        String result = null;
        // Only Retrofit's HttpException carries a server response, so only this branch can use
        // text from the server.
        if (throwable instanceof HttpException) {
            HttpException e = (HttpException) throwable;
            Response<?> response = e.response();
            if (response != null) {
                // errorBody may be null; the NullPointerException from the next line is caught
                // below, result stays null and the generic fallback is used.
                ResponseBody errorBody = response.errorBody();
                try {
                    // A ResponseBody can be read only once, so the text is kept in errorJson and
                    // reused instead of calling string() again.
                    String errorJson = errorBody.string();
                    // The raw body text is stored first, so if the body is not valid JSON for
                    // JSONResult the user sees that raw text instead of the fallback.
                    result = errorJson;
                    // Gson returns null for an empty body, so the isSuccess call below throws, the
                    // exception is caught, and result keeps the empty raw text, which the fallback
                    // line then replaces.
                    JSONResult errorResult = new Gson().fromJson(errorJson, JSONResult.class);
                    // The server message replaces the raw body only when the parsed result reports
                    // failure and carries a non-empty message; for example
                    // {"success":false,"message":"x"} gives "x".
                    if (!errorResult.isSuccess() && !TextUtils.isEmpty(errorResult.message)) result = errorResult.message;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } else if (throwable instanceof ConnectException) result = "服务器无响应,请稍后重试";
        else if (throwable instanceof UnknownHostException) result = "无法连接服务器，请检查网络";
        else if (throwable instanceof SocketException) result = "网络错误，请检查网络";
        else if (throwable instanceof SocketTimeoutException) result = "请求超时";
        else if (throwable instanceof JsonSyntaxException) result = "数据解析失败";
        // Covers every path that leaves result null or empty: unlisted exception types, a missing
        // body, an empty body, and an HttpException without a response.
        if (TextUtils.isEmpty(result)) result = "服务繁忙,请稍后重试";
        return result;
    }
}
