/*
 * Client for vitals under /vitals. It saves one vital or a batch by POST, deletes by id, and lists
 * a profile's vitals as a CollectionResource. Each vital sent must carry a timestamp, checked
 * through getTs() before any request.
 */
package garlavio.healthcare.client.services;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.List;

import garlavio.healthcare.client.CollectionResource;
import garlavio.healthcare.client.GarlavioClient;
import garlavio.healthcare.client.WriteableConnection;
import garlavio.healthcare.data.vital.Vital;

public class Vitals {
	private final static String path = "/vitals";
	
	private final static TypeReference<List<Vital>> listType = new TypeReference<List<Vital>>(){};
	private final GarlavioClient client;

	public Vitals(GarlavioClient client) {
		this.client = client;
	}
	
	public void delete(String vitalId) {
		if (vitalId == null || vitalId.isEmpty())
			throw new IllegalArgumentException("Parameter cannot be null or empty");
		// getResult() completes the DELETE on /vitals/{vitalId}; no outcome is returned.
		client.delete_(path, "/", vitalId).getResult();
	}
	
	public CollectionResource<Vital> getByProfile(String profileId) {
		if (profileId == null || profileId.isEmpty())
			throw new IllegalArgumentException("profile cannot be null or empty");
		return new CollectionResource<Vital>(client, path + "/byProfile/" + profileId, listType);
	}
	
	public Vital save(Vital vital) throws IOException {
		// A vital without a timestamp is rejected here, the same rule that saveMore applies to
		// each element.
		if (vital == null || vital.getTs() == null)
			throw new IllegalArgumentException("Parameter cannot be null and must have a timestamp");
		WriteableConnection connection = client.post(path);
		connection.write(vital);
		return connection.read(Vital.class);
	}
	
	public List<Vital> saveMore(List<Vital> vitals) throws IOException {
		if (vitals == null || vitals.isEmpty())
			throw new IllegalArgumentException("Parameter cannot be null or empty");
		// Every element is checked before the connection opens, so one bad entry means nothing is
		// sent. For example, with three vitals whose second has a null ts, the exception is thrown
		// at the second and no POST is made.
		for (Vital v : vitals)
			if (v == null || v.getTs() == null)
				throw new IllegalArgumentException("List element cannot be null and must have a timestamp");
		WriteableConnection connection = client.post(path, "/saveMore");
		connection.write(vitals);
		return connection.read(listType);
	}
}
