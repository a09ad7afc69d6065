/*
 * Validates the busCode input and ends with success or fail; a busCode that is not a String, or a
 * 15-byte one with a non-digit, reaches the callback as an exception instead.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.verify;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Returns success for any input that is not 15 GBK bytes long, except the empty string, which
 * fails. A null busCode also fails.
 */
@Logiclet(group = "校验类组件/企业营业执照号码验证", level = Level.PLATFORM,
        caption = "企业营业执照号码验证",
        name = "BusCodeMatch",
        inArgs = {
                @Parameter(name = "busCode", caption = "企业营业执照号码", required = false, description = "类型:string，需要验证的企业营业执照号码")},
        outArgs = {},
        out = {@End(name = End.EndType.SUCCESS, caption = "验证成功"),
        @End(name = End.EndType.FAIL, caption = "验证失败")})
public class BusCodeMatch implements ILogiclet {

    public BusCodeMatch() {
    }

    @Override
    public void call(Map<String, Object> inParam, Callback<ProcessResult> callback) {
        String busCode = null;
        Boolean isValid;
        try {
            busCode = (String) inParam.get("busCode");
            isValid=null;
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }
        try {
            isValid = checkBusCodeIsValid(busCode);
        } catch (UnsupportedEncodingException | NumberFormatException e) {
            callback.handleException(e);
            return;
        }
        ProcessResult lr = new ProcessResult();
        if(isValid){
            lr.setEnd("success");
        }else{
            lr.setEnd("fail");
        }
        callback.call(lr);
    }

    private Boolean checkBusCodeIsValid(String busCode) throws UnsupportedEncodingException {
        // The check is on GBK byte length, so a non-ASCII character counts as two bytes. A
        // non-digit makes parseInt throw NumberFormatException, which call passes to the callback.
        if(busCode==null){
            return false;
        }
        if(busCode.getBytes("GBK").length==15){
            int[] sums=new int[15];
            // facts has one extra slot because the last pass writes facts[i+1] with i at 14.
            int[] facts=new int[16];
            int[] fs=new int[15];
            facts[0]=10;
            // Each step adds the digit to the previous factor mod 11, then takes the last digit of
            // that sum, doubled, as the next factor, or 20 when that digit is 0. Example: a first
            // digit 3 gives sums[0] = 10 % 11 + 3 = 13 and facts[1] = 6; a next digit 5 gives
            // sums[1] = 6 + 5 = 11 and facts[2] = 2.
            for(int i=0;i<busCode.length();i++){
                fs[i]=Integer.parseInt(busCode.substring(i,i+1),10);
                sums[i]=facts[i]%(10+1)+fs[i];
                if(0==(sums[i]%10)){
                    facts[i+1]=20;
                }else{
                    facts[i+1]=(sums[i]%10)*2;
                }
            }
            // The code passes only when the final sum ends in 1.
            if(1==sums[14]%10){
                return true;
            }
            return false;
        }else if("".equals(busCode)){
            return false;
        }
        return  true;
    }
}
