package com.inmobi.a.a.e.a.a;

import android.content.Context;

import com.inmobi.a.e.p;
import com.inmobi.a.e.v;
import com.inmobi.a.g_2;
import com.inmobi.a.i.f;

import java.util.HashMap;
import java.util.Map;

public class d
{
	/**
	 * Starts as a default; replaced only whole, by a fully parsed config.
	 */
	private static a c = null;
	private static Map b = new HashMap();
	private static com.inmobi.a.f.c d;
	private static Context a_3=null;
	private static com.inmobi.a.b.c e = new e();
	static
	{
		c = new a();
		d = new com.inmobi.a.f.c(2, "iat");
	}
    
	private static boolean b(Map map) {
		b = a(a_3);
		Map configMap11 = (Map) map.get("AND");
	    Map commonMap = (Map) map.get("common");
        // Merges the "AND" and "common" sections before parsing.
        Map finalConfigMap= p.b(configMap11, commonMap, true);
    	
	    boolean configChanged = false;
	    try {
	      // Parsing into a new object leaves the previous config active if parsing throws.
	      a config = new a();
	      config.a(finalConfigMap);
	      c = config;
	      configChanged = true;
	    } catch (Exception localException) {
	    }
	    return configChanged;
	}

	// Lets the config listener apply a retrieved config.
	static boolean access$000(Map map) {
		return b(map);
	}

	private static void b(Context context) {
	    // Only the first non-null context is kept, as its application context.
	    if ((context != null) && (a_3 == null)) {
	      if (a_3 == null) {
	        a_3 = context.getApplicationContext();
	        b = a(context);
	        try
	        {
	            b(com.inmobi.a.b.a.a("iat", context, b, e).f());
	        }
	        catch (Exception exception) {
	        	v.c("[InMobi]-[AdTracker]-4.4.3", "Exception while retreiving configs.");
	        }
	      }
	    } else if ((a_3 == null) && (context == null)) {
	      // Both are null here, so this throws a NullPointerException.
	      a_3.getApplicationContext();
	    }
	 }
	
	public static a a() 
	{
		// Refreshes only when both are non-null; d still gets c.h() on every call.
		if (p.a() != null && g_2.a() != null) 
		{
			c(p.a());
		}
		d.a(c.h());
		
		return c;
	}
    
	
	 private static void c(Context context) {
		    b(context);
		    try {
		      com.inmobi.a.b.a.a("iat", context, b, e);
		    } catch (Exception localException) {
		    }
	}
	 
	public static Map a(Context context) {
	    return f.a(a_3, c.i());
	  }

	public static com.inmobi.a.f.c b() {
		return d;
	}

}
