import java.util.Random;

/** The game's random numbers. */
public final class Rng {
   private static final Random random = new Random();

   /** A number from 0 to n - 1; 0 when n is not above 0. */
   public static int next(int n) {
      // Random.nextInt throws when n is not above 0, hence the test.
      return n > 0 ? random.nextInt(n) : 0;
   }
}
