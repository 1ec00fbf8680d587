/*
 * Rides once to the finish so that a run is recorded, then clears the in-memory copy of that run
 * and starts the event again. The test checks that the recorded run comes back from storage, and
 * that during the second ride the marker follows that run's positions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RideGhostTest {
   @Test
   public void aSecondRideOffersTheRecordedRunAndItsMarkerRidesAlong() throws Exception {
      Ride.toTrack();
      Ride.start();
      Phone.frames(10);
      Ride.menu(1);
      Ride.waitForMode(31);
      Phone.key(Phone.FIRE);
      Phone.waitForStage(3);
      // Index 3 of the recorded run's data is the slot this event uses, and its first value is the
      // count of samples.
      final int samples = Replay.pathMeta[3][0];
      assertTrue(samples > 5);

      // Kept in its record, the run outlives a restart that forgets it.
      Phone.onEventThread(new Runnable() {
         public void run() {
            // Zeroing the count and clearing the private loaded flag makes the next start read the
            // run back from its record.
            Replay.pathMeta[3][0] = 0;
            try {
               java.lang.reflect.Field loaded = Replay.class.getDeclaredField("loaded");
               loaded.setAccessible(true);
               loaded.setBoolean(null, false);
            } catch (Exception ex) {
               throw new RuntimeException(ex);
            }
         }
      });
      Phone.command(8193, 0);
      Phone.waitForStage(0);
      // Mode 2 comes before the power meter, and there the left soft key turns on the recorded
      // run.
      Ride.waitForMode(2);
      assertEquals(samples, Replay.pathMeta[3][0]);
      Phone.key(Phone.SOFT_LEFT);
      assertTrue(GameScreen.ghostActive);
      Ride.start();
      Phone.frames(10);
      // The marker stands where the recorded run was at this time of the ride, in its place
      // among the points.
      final int[] seen = new int[3];
      // All three values are read on the event thread, so they come from the same moment between
      // frames.
      Phone.onEventThread(new Runnable() {
         public void run() {
            // The sample one step before the current progress is the position the marker is
            // expected to hold.
            seen[0] = Replay.positionAt(3, GameScreen.progress - 1);
            seen[1] = GameScreen.ghostPosition;
            for (int i = 1; i < TrackLayout.count; i++) {
               // A point of kind 9 counts when the point before it lies at or before the marker's
               // position.
               if (TrackLayout.points[i] == 9 && TrackLayout.positionAt(TrackLayout.points[i - 1]) <= seen[1]) {
                  seen[2] = 1;
               }
            }
         }
      });
      assertEquals(seen[0], seen[1]);
      assertTrue(seen[1] > 50);
      assertEquals(1, seen[2]);
   }
}
