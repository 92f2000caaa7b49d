/*
 * Client for measurements under /measurements. It creates one measurement or a batch by POST and
 * reads back what the server returns. It fetches or deletes by id, updates by PUT, and lists a
 * profile's measurements as a CollectionResource. Only the single create and get check their
 * arguments before calling the client.
 */
package garlavio.healthcare.client.services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import garlavio.healthcare.client.CollectionResource;
import garlavio.healthcare.client.GarlavioClient;
import garlavio.healthcare.client.WriteableConnection;
import garlavio.healthcare.data.vital.Measurement;

public class Measurements {
	private final static String path = "/measurements";
	
	private final static TypeReference<List<Measurement>> listType = new TypeReference<List<Measurement>>(){};
	private final ObjectMapper mapper = new ObjectMapper();
	private final GarlavioClient client;

	public Measurements(GarlavioClient client) {
		this.client = client;
	}
	
	public List<Measurement> create(List<Measurement> measurements) throws IOException {
		// Sends the whole list to /measurements/createMore in one POST and reads the created
		// measurements back as a list through listType.
		WriteableConnection connection = client.post(path, "/createMore");
		connection.write(measurements);
		return connection.read(listType);
	}
	
	public Measurement create(Measurement measurement) throws IOException {
		if (measurement == null)
			throw new IllegalArgumentException("measurement must be assigned");
		WriteableConnection connection = client.post(path);
		connection.write(measurement);
		// The reply to the single POST is read back as one Measurement.
		return connection.read(Measurement.class);
	}

	public void delete(String measurementId) {
		// getResult() completes the DELETE on /measurements/{measurementId}; the caller gets no
		// outcome.
		client.delete_(path, "/", measurementId).getResult();
	}

	public Measurement get(String measurementId) throws IOException {
		if (measurementId == null || measurementId.equals(""))
			throw new IllegalArgumentException("measurementId must be assigned and not be empty");
		
		return client.get(path, "/", measurementId).read(Measurement.class);
	}

	public CollectionResource<Measurement> getByProfile(String profileId) {
		// Collection handle for /measurements/byProfile/{profileId}, with the id concatenated as
		// given.
		return new CollectionResource<Measurement>(client, path + "/byProfile/" + profileId, listType);
	}

	public void update(String measurementId, Measurement measurement) throws IOException {
		WriteableConnection connection = client.put(path, "/", measurementId);
		connection.write(measurement);
		// The body is written first, then getResult() completes the PUT. No reply reaches the
		// caller.
		connection.getResult();
	}
}
