package dev.garneren.betterpiechartplus.core;

/**
 * Shared flag telling the profiler hooks whether profiler data is currently wanted.
 */
public final class ProfilerGate {

   /**
    * Volatile, so a change made on one thread is seen by profiler hooks on another thread without
    * locking.
    */
   private static volatile boolean wanted;

   private ProfilerGate() {
   }

   /** True while profiler data is wanted. */
   public static boolean wantsData() {
      return wanted;
   }

   public static void setWanted(final boolean value) {
      wanted = value;
   }
}
