/*
 * Client for profiles under /profiles. It covers registration, lookup, existence checks, updates,
 * deletion and three login routes. The login methods all go through authenticate, which posts the
 * profile to a login path and reads an Authentification. The Facebook and Google routes first
 * require the profile name and the matching external id.
 */
package garlavio.healthcare.client.services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import garlavio.healthcare.client.CollectionResource;
import garlavio.healthcare.client.GarlavioClient;
import garlavio.healthcare.client.WriteableConnection;
import garlavio.healthcare.data.base.Response;
import garlavio.healthcare.data.profiles.Authentification;
import garlavio.healthcare.data.profiles.Profile;

public class Profiles {
	private final static String path = "/profiles";
	private final static TypeReference<List<Profile>> listType = new TypeReference<List<Profile>>(){};
	private final ObjectMapper mapper = new ObjectMapper();
	private final GarlavioClient client;

	public Profiles(GarlavioClient client) {
		this.client = client;
	}
	
	/**
	 * The varargs parameter named path hides the static field, so client.post receives the
	 * caller's parts, e.g. "/profiles" and "/login/google".
	 */
	private Authentification authenticate(Profile profile, String... path) throws IOException {	
		WriteableConnection connection = client.post(path);
		connection.write(profile);
		return connection.read(Authentification.class);
	}
	
	public void delete(String profileId) {
		client.delete_(path, "/", profileId).getResult();
	}
	
	public Boolean exists(String profileName) throws IOException {
		// URLEncoder applies form encoding, which turns spaces into "+". The replace then turns
		// each "+" into "%20" for the path, so "Ann Lee" becomes "Ann+Lee" and then "Ann%20Lee". A
		// literal "+" in the name was already encoded as "%2B", so the replace leaves it alone.
		String eName = URLEncoder.encode(profileName, "UTF-8");
		return client.get(path, "/", eName.replaceAll("\\+", "%20"), "/exists").read(Boolean.class);
	}
	
	public Profile getById(String profileId) throws IOException {
		return client.get(path, "/", profileId).read(Profile.class);
	}
	
	public CollectionResource<Profile> getProfiles() {
		return new CollectionResource<Profile>(client, path, listType);
	}
	
	public Authentification login(Profile profile) throws IOException {
		return authenticate(profile, path, "/login");
	}
	
	public Authentification loginWithFacebook(Profile profile) throws IOException {
		// These checks read fields of the profile, so the profile itself must not be null.
		if (profile.getProfileName() == null || profile.getFacebookId() == null)
			throw new IllegalArgumentException("profile must at least contain a profilename and a facebook id");
		return authenticate(profile, path, "/login/facebook");
	}
	
	public Authentification loginWithGoogle(Profile profile) throws IOException {
		if (profile.getProfileName() == null || profile.getGoogleId() == null)
			throw new IllegalArgumentException("profile must at least contain a profilename and a google+ id");
		return authenticate(profile, path, "/login/google");
	}

	public Response<Profile> register(Profile profile) throws IOException {
		WriteableConnection connection = client.post(path);
		connection.write(profile);
		// An anonymous TypeReference keeps the generic type, so the reply is read as
		// Response<Profile> rather than as a raw Response.
		TypeReference<Response<Profile>> responseType = new TypeReference<Response<Profile>>() {
		};
		return connection.read(responseType);
	}

	public Boolean update(String profileId, Profile profile) throws IOException {
		// PUT on /profiles/{profileId}; the Boolean reply is returned as read.
		WriteableConnection connection = client.put(path, "/", profileId);
		connection.write(profile);
		return connection.read(Boolean.class);
	}
}
