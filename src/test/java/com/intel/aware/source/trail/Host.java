package com.intel.aware.source.trail;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.intel.context.service.ContextService;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.Item;

import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's small parts for ExampleHost and the tests: stores rows into the stand-in service's
 * history tables, as a trail recorder would, names data sets, delivers location fixes and lets the
 * loopers run.
 */
public final class Host {

	private Host() {
	}

	public static void store(String identifier, String options, String value) {
		ContextService service = ContextService.getInstance();
		Item item = new Item();
		item.value = value;
		service.publishContextUpdate(service.getDataSetIdent(identifier, options), item);
	}

	public static void trailId(long id, int along, int reverse, long ref) {
		// Data sets are told apart by identifier and exact options text, so different options text
		// here would put the rows in a separate data set.
		store("Historical.location.trailid", "{\"max_age\":31}", String.format(Locale.US,
				"{\"id\":%d,\"along\":%d,\"reverse\":%d,\"ref\":%d}", id, along, reverse, ref));
	}

	/** One row per point, given as longitude, latitude pairs. */
	public static void points(long ref, double... lonLat) {
		// Values are taken two at a time, so an odd count throws on the last index.
		for (int i = 0; i < lonLat.length; i += 2) {
			// Locale.US keeps the decimal point a dot so the text parses as JSON; %f gives six
			// places, so 10.01 becomes 10.010000.
			store("Historical.location.trail", "{\"max_age\":32}", String.format(Locale.US,
					"{\"ref\":%d,\"longitude\":%f,\"latitude\":%f}", ref, lonLat[i], lonLat[i + 1]));
		}
	}

	public static DataSetIdent ident(String name) {
		DataSetIdent ident = new DataSetIdent();
		ident.value = name.getBytes(UTF_8);
		return ident;
	}

	/** Delivers a passive location fix and lets the loopers run. */
	public static void fix(double longitude, double latitude, float accuracy, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		location.setAccuracy(accuracy);
		location.setTime(time);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		idle();
	}

	/** Lets every looper run what is due. */
	public static void idle() {
		// Idling every looper, not just the main one, also runs work posted to background threads.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
	}
}
