/*
 * Maps a numeric response code to a success flag and to what the user sees: a toast, a dialog, or
 * a logout. Codes 0 and 10003 count as success. Every other code counts as failure, gets its own
 * handling, and then goes to the optional callback.
 */
package com.telsano.naerguang.tools;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.telsano.naerguang.R;
import com.telsano.naerguang.activity.WelcomeActivity;

public class ResponseCodeUtil {
    /**
     * Same as the three-argument form, with no callback.
     */
    public static boolean dealWithCode(final Context context,int code){
        return dealWithCode(context,code,null);
    }

    /**
     * The callback runs for 0 and for every failure code, but not for 10003.
     */
    public static boolean dealWithCode(final Context context,int code,DealCode dealCode){
        boolean isSuccess = false;
        if(code==0){
            isSuccess = true;
            if(dealCode!=null)dealCode.deal(code);
        }else if(code==10003){
            // treated as success, without calling dealCode
            isSuccess = true;
        }else{
            if(code==40001){
                DialogUtil.showTokenFailedDialog(context);
            }else if(code==10002){
                Toast.makeText(context, "权限不足", Toast.LENGTH_SHORT).show();
            }else if (code==10005) {
                Toast.makeText(context, "用户名密码错误", Toast.LENGTH_SHORT).show();
                // The context must be an Activity here. Because the check compares exact class
                // names, a subclass of WelcomeActivity does not trigger the logout.
                Activity aty = (Activity) context;
                String atyName = WelcomeActivity.class.getName();
                if (aty.getClass().getName().equals(atyName)) {
                    LogTool.logout(context,false);
                }
            }else if (code==10011){
                // no message shown for this code
            }else if (code==20002){
                Toast.makeText(context, "请重新发送验证码", Toast.LENGTH_SHORT).show();
            }else if (code==20003){
                Toast.makeText(context, "请重新发送验证码", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, R.string.error_code, Toast.LENGTH_SHORT).show();
            }
            if(dealCode!=null)dealCode.deal(code);
        }
        return isSuccess;
    }


    public interface DealCode{
        void deal(int code);
    }
}
