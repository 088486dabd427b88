/*
 * Replays a JSON script against one TrailSource, echoing each step and each published item to
 * standard output so a run reads as a trace. Host does the storing, the fix delivery and the
 * looper draining. The source is made on the first activate step and shared by every later step,
 * so a script must activate before it deactivates.
 */
package com.intel.aware.source.trail;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.intel.aware.source.trail.svc.TrailSource;
import com.intel.context.service.SourceEngineAccess;
import com.intel.context.service.SubscriptionTuplet;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/**
 * Plays the context service's host for TrailSource, with Robolectric standing in for Android:
 * carries out the steps of the JSON file named by the system property "steps" and prints one line
 * per result. Surefire's default includes leave it out; run it with
 * mvn -q test -Dtest=ExampleHost -Dsteps=example/steps.json
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	private TrailSource source;

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The whole file is read as UTF-8 and must be one JSON array of step objects.
		JSONArray steps = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("steps"))), UTF_8));
		for (int i = 0; i < steps.length(); i++) {
			JSONObject step = steps.getJSONObject(i);
			// A step's kind is the first of store, activate, fix, wait, deactivate or disconnect
			// that it has as a key; an object with none of them is skipped without output.
			if (step.has("store")) {
				String value = step.getJSONObject("value").toString();
				Host.store(step.getString("store"), step.getJSONObject("options").toString(), value);
				System.out.println("store " + step.getString("store") + " " + value);
			} else if (step.has("activate")) {
				String name = step.getString("activate");
				if (source == null) {
					source = Robolectric.setupService(TrailSource.class);
					// The engine access is an empty implementation, and init is called only once,
					// when the source is made.
					source.init(new SourceEngineAccess() {
					});
				}
				SubscriptionTuplet tuplet = new SubscriptionTuplet();
				tuplet.identifier = name;
				boolean active = source.activateContext(tuplet, Host.ident(name),
						(dataSet, item) -> System.out.println("published " + name + " " + item.value));
				System.out.println("activate " + name + " " + active);
				// Draining the loopers here lets the work that activation posted run before the
				// next step.
				Host.idle();
			} else if (step.has("fix")) {
				JSONObject fix = step.getJSONObject("fix");
				System.out.println("fix " + fix);
				Host.fix(fix.getDouble("longitude"), fix.getDouble("latitude"), (float) fix.getDouble("accuracy"),
						fix.getLong("time"));
			} else if (step.has("wait")) {
				System.out.println("wait " + step.getLong("wait"));
				// Moves the main looper's clock forward by the wait in milliseconds so that
				// delayed tasks fall due, then drains the other loopers too.
				ShadowLooper.idleMainLooper(step.getLong("wait"), TimeUnit.MILLISECONDS);
				Host.idle();
			} else if (step.has("deactivate")) {
				String name = step.getString("deactivate");
				System.out.println("deactivate " + name + " " + source.deactivateContext(Host.ident(name)));
			} else if (step.has("disconnect")) {
				context.sendBroadcast(new Intent("com.intel.context.service.SERVICE_DICONNECTED"));
				Host.idle();
				System.out.println("disconnect killed " + ShadowProcess.wasKilled(Process.myPid()));
			}
		}
	}
}
