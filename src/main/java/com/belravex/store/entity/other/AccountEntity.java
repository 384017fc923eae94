/*
 * Maps one row of the account table through the library's annotations, with a unique name;
 * toString shows only the name.
 */
package com.belravex.store.entity.other;

import com.zhusx.core.interfaces.Column;
import com.zhusx.core.interfaces.Table;

@Table("account")
public class AccountEntity {

    @Column(name = "name", unique = true)
    public String name;

    @Column(name = "password")
    public String password;

    @Override
    public String toString() {
        return name;
    }

}
