/*
 * Client for favourites stored as ObjectLink values under /favourites. add posts a link and reads
 * back an ObjectLink, and delete removes a favourite by its numeric id. Two lookups read either a
 * per-profile collection or a single link for a profile and id.
 */
package garlavio.healthcare.client.services;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.List;

import garlavio.healthcare.client.CollectionResource;
import garlavio.healthcare.client.GarlavioClient;
import garlavio.healthcare.client.ReadableConnection;
import garlavio.healthcare.client.WriteableConnection;
import garlavio.healthcare.data.base.ObjectLink;

public class Favourites {
	private final static String path = "/favourites";
	private final static TypeReference<List<ObjectLink>> favouriteListType = new TypeReference<List<ObjectLink>>(){};
	private final GarlavioClient client;
	
	public Favourites(GarlavioClient client) {
		this.client = client;
	}
	
	public ObjectLink add(ObjectLink favourite) throws IOException {
		if (favourite == null)
			throw new IllegalArgumentException("favourite can not be null");
		WriteableConnection connection = client.post(path);
		connection.write(favourite);
		return connection.read(ObjectLink.class);
	}
	
	/**
	 * The Integer id enters the path through toString, so 42 gives /favourites/42. getResult()
	 * completes the DELETE and nothing is returned.
	 */
	public void delete(Integer id) {
		if (id == null)
			throw new IllegalArgumentException("id can not be null");
		client.delete_(path, "/", id.toString()).getResult();
	}
	
	public CollectionResource<ObjectLink> getByProfile(String profileId) {
		if (profileId == null || profileId.isEmpty())
			throw new IllegalArgumentException("profileId can not be null or empty");
		// Collection handle for /favourites/byProfile/{profileId}; favouriteListType makes the
		// elements come back as ObjectLink.
		return new CollectionResource<ObjectLink>(client, path + "/byProfile/" + profileId, favouriteListType);
	}
	
	public ObjectLink getByProfileAndUri(String profileId, Integer id) {
		if (profileId == null || profileId.isEmpty())
			throw new IllegalArgumentException("profileId can not be null or empty");
		if (id == null)
			throw new IllegalArgumentException("id can not be null");
		// The single link is addressed as /favourites/byProfile/{profileId}/{id}.
		ReadableConnection connection = client.get(path, "/byProfile/", profileId, "/", id.toString());
		// Any exception raised while reading the reply is caught and turned into a null return, so
		// callers get null instead of an error.
		try {
			return connection.read(ObjectLink.class);
		} catch (Exception e) {
			return null;
		}
	}
}
