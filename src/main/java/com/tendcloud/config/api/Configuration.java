/*
 * Keeps one eagerly created instance. When it is built, it reads the service URL and config id
 * from system properties, fetches the settings map once and copies its keys into confNames.
 * getConfig reads the cached map, match filters the keys with a regex, and reload fetches again
 * through the same client.
 */
package com.tendcloud.config.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

/**
 * Loads configuration from the config service given by the system properties
 * config.url and config.id, using Jersey when it is on the classpath and
 * RESTEasy otherwise.
 */
public class Configuration {
	public static final String URL = "config.url";
    public static final String CONFIG_ID = "config.id";
	/**
	 * Built when the class initializes, so a missing property or a failed fetch shows up as
	 * ExceptionInInitializerError on the first use of the class.
	 */
	private static Configuration instance = new Configuration(); 
	private ConfigRestfulClient client = null;
	private Map<String,String> confs = null; 
	private List<String> confNames = null;
	Logger log = Logger.getLogger(Configuration.class);
	
	private Configuration() {
		String configServiceUrl = getServiceUrl();
		// Null and blank values are both rejected before any client is built.
		if (configServiceUrl == null || "".equals(configServiceUrl.trim()) ) {
			throw new NullPointerException("config service url is null, pls set system property config.url, e.g. -Dconfig.url=http://localhost:8080/config-management-webservice/config");
		}
		String configId = getConfigId();
		if (configId == null || "".equals(configId.trim()) ) {
			throw new NullPointerException("configId is null, pls set system property config.id, e.g. -Dconfig.id=ga.collector.inst22");
		}
		
		ConfigRestfulClientFactory factory = null ;
		if (hasJersey()) {
			factory = new JerseyClientFactory();
		} else {
			factory = new ResteasyClientFactory();
		}
		client = factory.getClient(configServiceUrl);
		System.err.println( "trying to get configuration from " + configServiceUrl );
		confs = client.getConfigById(configId);
		System.err.println( "config for Id:" + configId + " = " + confs );

        // confNames mirrors the key set of confs, and match walks this list rather than the map.
        confNames=new ArrayList<String>();
        Iterator<String> it=confs.keySet().iterator();
        while(it.hasNext()){
            confNames.add(it.next());
        }
	}
	
	public static Configuration getInstance() {
		return instance;
	}
	
	public void reload() {
		// Reads config.id again, so a changed system property fetches a different config, while
		// the URL and client stay as they were built at start.
		String configId = getConfigId();
		confs = client.getConfigById(configId);
		System.err.println( "config for Id:" + configId + " = " + confs );

        // Rebuilt from the new map, so keys dropped on the service also drop out of match results.
        if(confNames!=null){
        	confNames.clear();
        }else{
        	confNames = new ArrayList<String>();
        }
        Iterator<String> it=confs.keySet().iterator();
        while(it.hasNext()){
            confNames.add(it.next());
        }
	}

    /**
     * Uses find, so the regex may match anywhere in a key: "db" matches both "db.url" and
     * "old.db". An invalid regex is logged and gives an empty map, as does an empty key list.
     */
    public Map<String,String> match(final String regex){
        Map<String,String> cmap=new HashMap<String, String>();
        if(confNames!=null && confNames.size()>0){
            try {
                Pattern p=Pattern.compile(regex);
                for(String confName:confNames){
                    Matcher m=p.matcher(confName);
                    if(m.find()){
                        cmap.put(confName,confs.get(confName));
                    }
                }
            }catch (PatternSyntaxException e){
              log.error(e.getMessage());
            }
        }
        return cmap;
    }

	/**
	 * Returns the value from the last fetched map, or null when the key is absent.
	 */
	public String getConfig(String key) {
		return confs.get(key);
	}

    private String getServiceUrl() {
		return System.getProperty(URL);
	}
	
	private String getConfigId() {
		return System.getProperty(CONFIG_ID);
	}
	
	/**
	 * Probes for one Jersey servlet container class; its presence alone chooses the Jersey client.
	 */
	private boolean hasJersey() {
		try {
			Class.forName("com.sun.jersey.spi.container.servlet.ServletContainer");
			return true;
		} catch(ClassNotFoundException e) {
			return false;
		}
	}
}
