/*
 * Declares a JAX-RS GET on /id/{configId} that returns one config as a JSON map from string keys
 * to string values.
 */
package com.tendcloud.config.api;

import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

public interface ConfigRestfulClient {
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path( "/id/{configId}" )
    public Map<String,String> getConfigById(@PathParam( "configId")String configId );
}
