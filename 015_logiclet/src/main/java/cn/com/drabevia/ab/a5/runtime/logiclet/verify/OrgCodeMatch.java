/*
 * Checks an organisation code made of eight digits or uppercase letters, a hyphen and a check
 * character. checkOrgCode first rejects anything not in that shape, then recomputes the check
 * character from a weighted sum of the first eight characters modulo 11 and compares it with the
 * character after the hyphen. call reports the outcome as the "success" or "fail" end, and hands
 * cast errors and exceptions from the check to callback.handleException.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.verify;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Map;

@Logiclet(caption = "组织机构代码验证",
          group = "校验类组件/组织机构代码验证", 
          name = "OrgCodeMatch", 
          level = Level.PLATFORM, 
          inArgs = {
            @Parameter(caption = "组织机构代码",
                       name = "orgCode",
                       required = false,
                       description = "类型:string，需要验证的组织机构代码")
          },
          outArgs = {},
          out = {
            @End(name = End.EndType.FAIL,    caption = "验证失败"),
            @End(name = End.EndType.SUCCESS, caption = "验证成功")})
public class OrgCodeMatch implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap,
                     Callback<ProcessResult> callback) {
        String orgCode = null;
        Boolean isValid = null;
        try {
            orgCode = (String)inArgMap.get("orgCode");
        }catch(ClassCastException e) {
            callback.handleException(e);
            return;
        }
        try {
            // A missing orgCode arrives as null and makes orgCode.matches throw a
            // NullPointerException, which this catch forwards to the callback.
            isValid = this.checkOrgCode(orgCode);
        }catch(Exception e) {
            callback.handleException(e);
            return;
        }
        ProcessResult lr = new ProcessResult();
        if(isValid) {
            //验证成功
            lr.setEnd("success");
        }
        else {
            //验证失败
            lr.setEnd("fail");
        }
        callback.call(lr); 
    }
    
    private Boolean checkOrgCode(String orgCode) {
        int    [] ws  = new int[]{3,7,9,10,5,8,4,2};
        String   str  = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String   regex = "^([0-9A-Z]){8}-[0-9|X]$";
        if (!orgCode.matches(regex)) {
            return false;
        }
        int sum = 0;
        for (int i=0; i<8; i++) {
          // indexOf maps '0'-'9' to 0-9 and 'A'-'Z' to 10-35, so letters add more to the sum than
          // digits.
          sum += str.indexOf(String.valueOf(orgCode.charAt(i))) * ws[i];
        }
        // c9 lies in 1..11: a sum of 22 gives 22 % 11 = 0, so c9 = 11 and the check is "0"; a sum
        // of 23 gives c9 = 10 and the check is "X".
        int c9     = 11 - (sum % 11);
        String sc9 = String.valueOf(c9);
        if (11 == c9) {
          sc9 = "0";
        } else if (10 == c9) {
          sc9 = "X";
        } 
        // Index 9 holds the check character, because index 8 holds the hyphen.
        return sc9.equals(String.valueOf(orgCode.charAt(9)));
    }

}
