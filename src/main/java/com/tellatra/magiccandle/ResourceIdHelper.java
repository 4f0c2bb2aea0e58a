/*
 * Looks up generated resource ids by reflection on the nested class <package>.R$<type>, with the
 * package taken from the context. It returns -1 for null or empty input and for any lookup
 * failure.
 */
package com.tellatra.magiccandle;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceIdHelper {
	public static int getResourceId(Context context, String resourceClassName, String resourceFieldName){  
		int resId = -1;
			
		if(context==null||TextUtils.isEmpty(resourceClassName)||TextUtils.isEmpty(resourceFieldName))  
			return resId; 
		
		try {
		    final String resClassName = context.getPackageName()+".R$"+resourceClassName;
		    Class<?> cls = Class.forName(resClassName);
		    Field field=cls.getField(resourceFieldName);
		    resId=field.getInt(cls); 
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
		
		return resId;
	}
	
	/**
	 * Returns the string for a resource name, or null when no matching field exists.
	 */
	public static String getCustomVarInStringResource(Context context, String key) {
		String var = null;
		
		final int resourceId = getResourceId(context, "string", key);
		if (resourceId != -1) {
			var = context.getString(resourceId);
		}
			
		return var;
	}
}
