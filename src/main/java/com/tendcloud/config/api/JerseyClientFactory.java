/*
 * Creates clients that fetch a config over HTTP with the Jersey client API and parse the JSON body
 * into a map with Jackson. The factory only wraps the base URL. Each getConfigById call builds a
 * new Jersey Client, requests the base URL plus the id, and turns any parse or read failure into
 * an IllegalStateException.
 */
package com.tendcloud.config.api;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class JerseyClientFactory implements ConfigRestfulClientFactory {

    public class JerseyConfigRestfulClient implements ConfigRestfulClient {
        String url;
        JerseyConfigRestfulClient(String url) {
            this.url = url.trim();
            this.url += (this.url.endsWith("/") ? "" : "/" ) + "id/";
        }
        @Override
        public Map<String, String> getConfigById(String configId) {
            Client c = Client.create();
            WebResource r =c.resource(url+configId);
            // Sends Accept application/json and reads the whole body as a string before Jackson
            // parses it.
            String resp = r.accept(MediaType.APPLICATION_JSON_TYPE).get(String.class);
            ObjectMapper mapper=new ObjectMapper();
            Map<String, String> map = new HashMap<String, String>();
            // A body that cannot be read as a JSON object throws, so no empty config is used.
            try {
                map = mapper.readValue(resp.getBytes(),Map.class);
            } catch (JsonParseException e) {
                throw new IllegalStateException("config " + configId + " is not valid JSON", e);
            } catch (JsonMappingException e) {
                throw new IllegalStateException("config " + configId + " is not a JSON object", e);
            } catch (IOException e) {
                throw new IllegalStateException("config " + configId + " could not be read", e);
            }
            return map;
        }
    }
   
    @Override
    public ConfigRestfulClient getClient(String url) {
        return new JerseyConfigRestfulClient(url);
    }
}
