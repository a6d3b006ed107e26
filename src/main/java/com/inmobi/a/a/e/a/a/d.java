/*
 * Keeps one shared configuration object for "iat", built in the static initializer and replaced
 * whenever a map parses cleanly. a() is the entry point: when p.a() and g_2.a() are both non-null
 * it calls refresh, which runs init once to store the application context and apply the first
 * config, then calls com.inmobi.a.b.a.a again with the shared listener. All state is static.
 */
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
	private static a config = null;
	private static Map ids = new HashMap();
	private static com.inmobi.a.f.c metrics;
	private static Context appContext=null;
	private static com.inmobi.a.b.c configListener = new ConfigListener();
	static
	{
		config = new a();
		metrics = new com.inmobi.a.f.c(2, "iat");
	}
    
	/**
	 * Rebuilds ids first, then parses the p.b result of the "AND" and "common" sections into a new
	 * object; config is replaced only if parsing throws nothing, so a bad map keeps the old config
	 * and returns false.
	 */
	private static boolean applyConfig(Map map) {
		ids = a(appContext);
		Map androidMap = (Map) map.get("AND");
	    Map commonMap = (Map) map.get("common");
        Map finalConfigMap= p.b(androidMap, commonMap, true);
    	
	    boolean configChanged = false;
	    try {
	      a parsed = new a();
	      parsed.a(finalConfigMap);
	      config = parsed;
	      configChanged = true;
	    } catch (Exception exception) {
	    }
	    return configChanged;
	}

	// Lets the config listener apply a retrieved config.
	static boolean applyRetrievedConfig(Map map) {
		return applyConfig(map);
	}

	private static void init(Context context) {
	    // Since only init sets appContext, its body runs at most once; later calls do nothing.
	    if ((context != null) && (appContext == null)) {
	      if (appContext == null) {
	        appContext = context.getApplicationContext();
	        ids = a(context);
	        try
	        {
	            applyConfig(com.inmobi.a.b.a.a("iat", context, ids, configListener).f());
	        }
	        catch (Exception exception) {
	        	v.c("[InMobi]-[AdTracker]-4.4.3", "Exception while retreiving configs.");
	        }
	      }
	    } else if ((appContext == null) && (context == null)) {
	      // Both are null here, so this throws a NullPointerException.
	      appContext.getApplicationContext();
	    }
	 }
	
	public static a a() 
	{
		// Refreshes only when both are non-null; metrics still gets config.h() on every call.
		if (p.a() != null && g_2.a() != null) 
		{
			refresh(p.a());
		}
		metrics.a(config.h());
		
		return config;
	}
    
	
	 private static void refresh(Context context) {
		    init(context);
		    try {
		      com.inmobi.a.b.a.a("iat", context, ids, configListener);
		    } catch (Exception exception) {
		    }
	}
	 
	/**
	 * The context argument is not read; ids come from the stored appContext and config.i().
	 */
	public static Map a(Context context) {
	    return f.a(appContext, config.i());
	  }

	public static com.inmobi.a.f.c b() {
		return metrics;
	}

}
