/*
 * Lazy singleton that starts the identifier SDK. When the SDK calls back, it saves the OAID in
 * preferences under "OAid" and shuts the supplier down.
 */
package com.renvivan.common.utils;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.PrefUtil;

public class OaidHelper implements IIdentifierListener {
    private static class HOLDER{
        static OaidHelper OaidHelper=new OaidHelper();
    }

    private OaidHelper(){

    }
    public static OaidHelper getInstance(){
        return HOLDER.OaidHelper;
    }

    public int init(Context cxt){
        return CallFromReflect(cxt);
    }

    private int CallFromReflect(Context cxt){
        // Returns the SDK's init result code unchanged; the OAID itself comes through OnSupport.
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }


    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier leaves any stored OAID untouched.
        if (_supplier == null) {
            return;
        }
        try {
            String oaid = _supplier.getOAID();
            LogUtil.langGe("oaid : "+oaid);
            PrefUtil.putData("OAid",oaid);
            _supplier.shutDown();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
