/*
 * Turns a JSON string into an object of the class last given to setObjectClass, and returns null
 * until a class has been set.
 */
package until;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonJavaConverter 
{
	private final static String TAG = "JsonJavaConverter";
	
	public Class<?> sparamclass = null;
	
	public void setObjectClass(Class<?> classtype)
	{
		sparamclass = classtype;
	}
	public Object convert(String data)
	{
		Log.d(TAG, "data:" + data);
		GsonBuilder builder = new GsonBuilder();
		// Only fields marked @Expose are filled from the JSON; every other field keeps its initial
		// value.
		builder.excludeFieldsWithoutExposeAnnotation();
		Gson gson = builder.create();
		if(null != sparamclass)
			return gson.fromJson(data, sparamclass);
		else
			return null;
	}
}
