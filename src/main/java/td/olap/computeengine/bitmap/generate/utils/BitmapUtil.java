/*
 * Runs bitmap query scripts through QueryEngineShell, either storing the resulting bitmap under
 * the given domain, name and parameters, or returning it serialized as bytes. Both paths first
 * quote-encode the script and pass it through scriptEnhance so it ends by reading the last
 * result's value.
 */
package td.olap.computeengine.bitmap.generate.utils;

import com.bratarel.bitmap.Bitmap;
import com.bratarel.bitmap.impl.ConciseBitmapImpl;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import td.enterprise.dmp.common.exception.BusinessException;
import td.enterprise.dmp.common.util.StringUtil;
import td.olap.bitmap.common.BitmapHandler;
import td.olap.bitmap.service.BitmapService;
import td.olap.bitmap.service.ServiceHelper;
import td.olap.computeengine.entity.UserBitmap;
import td.olap.engine.query.shell.QueryEngineShell;

public class BitmapUtil{

	private static final Logger logger = Logger.getLogger(BitmapUtil.class);
	/**
	 * 保存bitmap
	 * @param script
	 * @param domain
	 * @param bitmapName
	 * @param param
	 * @return
	 */
	public static Map<String,Object> saveBitmap(String script,String domain, String bitmapName,Map<String,Object> param) {
		Map<String,Object> resultMap = new HashMap<String, Object>();
		//执行bitmap脚本
		QueryEngineShell queryEngineShell = new QueryEngineShell();
		//生成的bitmap
		Bitmap bitmap = null;
		//执行脚本
		try {
			// Anything thrown while preparing or running the script is handled by the catch below,
			// so no bitmap is saved for a bad script.
			script = StringUtil.encodeForQuotation(script);
			script = scriptEnhance(script);
			bitmap = (Bitmap)queryEngineShell.run(script);
		} catch (Exception e) {
			//分为空指针与异常处理
			String exceptionMsg = e.getMessage();
			// A null-pointer error with this message is treated as an empty result: bitmap stays
			// null and an empty bitmap is saved below with size 0.
			if (e instanceof NullPointerException && exceptionMsg != null && exceptionMsg.indexOf("Cannot get property 'value' on null object") != -1) {
				logger.warn("bitmap无数据");
			} else {
				logger.error("bitmap生成异常",e);
				//bitmap异常
	    		try {
	    			Map<String,Object> exceptionMap = new HashMap<String, Object>();
	    			exceptionMap.put("script",script);
					exceptionMap.put("domain", domain);
		    		exceptionMap.put("bitmapName", bitmapName);
		    		exceptionMap.put("param", param);
		    		// 异常类型与错误信息
		    		exceptionMap.put("exception", e);
		    		// The error path returns a map holding only this key and no size key, which is
		    		// how callers can tell that nothing was saved.
		    		resultMap.put("execptionMap", exceptionMap);
				} catch (Exception e2) {
					logger.error("错误信息保存失败",e2);
				}
	    		// 异常时不保存，已存的bitmap保持不变
	    		return resultMap;
			}
		}
		//空值处理
		if (bitmap == null) {
			bitmap = new ConciseBitmapImpl();
		}
		//大小处理
		int size = 0;
		// size is the length of the bitmap's toArray result, 0 when that is null.
		if (bitmap.toArray() != null) {
			size = bitmap.toArray().length;
		}
		//创建数据
		UserBitmap ub = new UserBitmap(domain, bitmapName);
		//构造
		for(Map.Entry<String,Object> entry : param.entrySet()){
			ub.setValue(entry.getKey(), entry.getValue());
			// Each parameter becomes both a criteria value and a bitmap tag; a null parameter
			// value throws here because of toString.
			bitmap.setTag(entry.getKey(), entry.getValue().toString());
		}
		ub.setBitmap(bitmap);
		//保存
		BitmapService service = ServiceHelper.getServiceImpl(domain);
		// Errors from the service are not caught here and reach the caller.
		service.save(ub.getCriteria(), ub.getBitmap());
		//返回内容
		resultMap.put("size", size);
		return resultMap;
	}
	
	/**
	 * 查询bitmap
	 * @param script 查询脚本
	 * @return byte[] 查询结果  
	 */
	public static byte[] queryBitmap(String script) throws Exception {
		
		// Blank scripts are rejected up front; errors from running the script propagate unchanged.
		if(StringUtils.isBlank(script)){
			throw new BusinessException("查询bitmap脚本不能为空");
		}
		//执行bitmap脚本
		QueryEngineShell queryEngineShell = new QueryEngineShell();
		//生成的bitmap
		Bitmap bitmap = null;
		//解析脚本
		script = StringUtil.encodeForQuotation(script);
		script = scriptEnhance(script);
		bitmap = (Bitmap)queryEngineShell.run(script);
		//将bitmap转为byte[]
		return BitmapHandler.bitmapToByteArray(bitmap);
	}

	/**
	 * Makes the script end by reading its last variable's value. For a=f();b=g(a) the semicolon is
	 * added and b.results[0].value; appended. A lone expression x is first wrapped as
	 * condition1=x;condition1; and then condition1.results[0].value; is appended.
	 */
	private static String scriptEnhance(String script){
		//补齐结尾的分号，后续拼接的语句才有分隔
		if(!script.trim().endsWith(";"))
			script = script.trim() + ";";
		// Splitting drops empty pieces at the end, so the trailing semicolon does not create an
		// empty last line.
		String[] scriptArr = script.trim().split(";");
		//处理单行情况
		if(scriptArr.length==1){
			script = "condition1=" + script + "condition1;";
			scriptArr = script.trim().split(";");
		}
		//处理没有results[0].value的情况
		String lastLine = scriptArr[scriptArr.length-1];
		if (!lastLine.contains(".results[0].value")) {
			// The variable name is the text before the first equals sign of the last line.
			String[] lastLineArr = lastLine.split("=");
			script += lastLineArr[0] + ".results[0].value;";
		}
		return script;
	}

}
