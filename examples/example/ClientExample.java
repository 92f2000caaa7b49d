package example;

import java.net.URL;
import java.util.Arrays;

import garlavio.healthcare.client.CollectionResource;
import garlavio.healthcare.client.GarlavioClient;
import garlavio.healthcare.client.search.Field;
import garlavio.healthcare.client.services.Measurements;
import garlavio.healthcare.client.services.Profiles;
import garlavio.healthcare.client.services.Segments;
import garlavio.healthcare.data.base.Response;
import garlavio.healthcare.data.profiles.Authentification;
import garlavio.healthcare.data.profiles.Profile;
import garlavio.healthcare.data.vital.Measurement;
import garlavio.healthcare.data.vital.Segment;
import garlavio.healthcare.data.vital.Wave;
import standin.MeasurementServiceStandIn;

/**
 * The measurement-service client as a caller uses it: register a profile, log in, store a
 * measurement with its segments, read it back by profile and search the collection. Runs against
 * the stand-in, started here on a free port, or against the base URL given as first argument.
 */
public class ClientExample {

    public static void main(String[] args) throws Exception {
        // service stays null when a URL is given, and that null later decides whether there is
        // anything to stop.
        MeasurementServiceStandIn service = args.length > 0 ? null : new MeasurementServiceStandIn(0);
        URL baseUrl = args.length > 0 ? new URL(args[0]) : service.getBaseUrl();
        System.out.println("service: " + baseUrl);
        GarlavioClient client = new GarlavioClient(baseUrl, 5000);

        Profiles profiles = new Profiles(client);
        Profile profile = new Profile();
        profile.setProfileName("example");
        profile.setPassword("secret");
        profile.setBirthYear(1975);
        Response<Profile> registered = profiles.register(profile);
        // A name the service already has comes back without payload, with a status saying why.
        System.out.println(registered.getPayLoad() != null ? "registered, id: " + registered.getPayLoad().getId()
                : "not registered: " + registered.getStatus().iterator().next().getDescription());
        // Login is attempted whether or not registration succeeded, and the client must hold the
        // authentification before any of the service calls below.
        Authentification auth = profiles.login(profile);
        client.setAuthentification(auth);
        // The id is taken from the login answer rather than from registered, whose payload is null
        // when the name already existed.
        String profileId = auth.getProfile().getId();
        System.out.println("logged in, access token: " + auth.getId());

        Wave wave = new Wave();
        // The caller picks the wave id, and the segments below refer to the wave by this same
        // string.
        wave.setId("wave-1");
        wave.setDevice(7);
        Measurement measurement = new Measurement();
        measurement.setProfile(profileId);
        measurement.setCaption("morning scan");
        measurement.setStart(0);
        measurement.setEnd(60);
        measurement.setHrvScore(62);
        measurement.setWaves(Arrays.asList(wave));
        Measurements measurements = new Measurements(client);
        System.out.println("stored measurement " + measurements.create(measurement).getId());
        Segments segments = new Segments(client);
        // Three back-to-back segments, 0 to 20, 20 to 40 and 40 to 60, span the measurement's
        // start 0 and end 60, with heart rates 60, 61 and 62.
        for (int i = 0; i < 3; i++) {
            Segment segment = new Segment();
            segment.setWave(wave.getId());
            segment.setStart(i * 20L);
            segment.setEnd(i * 20L + 20);
            segment.setHeartRate((short) (60 + i));
            segments.add(segment);
        }
        System.out.println("segments of " + wave.getId() + ": " + segments.getByWave(wave.getId()).asList().size());

        CollectionResource<Measurement> byProfile = measurements.getByProfile(profileId);
        for (Measurement m : byProfile.asList()) {
            System.out.println("read back: " + m.getCaption() + ", HRV score " + m.getHrvScore() + ", waves " + m.getWaves().size());
        }
        // The search expressions are set on the same resource, so the next asList is filtered; the
        // stored measurement, with HRV score 62 and caption "morning scan", meets both conditions.
        byProfile.withSearchExpressions(new Field("hrvScore").greaterThanOrEqual(60), new Field("caption").contains("scan"));
        System.out.println("found by hrvScore >= 60 and caption containing 'scan': " + byProfile.asList().size());

        if (service != null) {
            service.stop();
        }
    }
}
