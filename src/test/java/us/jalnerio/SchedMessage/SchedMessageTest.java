/*
 * Runs the plug-in through Server.main with a scripted console and checks what it prints: that it
 * will not start without PlaceholderAPI, that its timed broadcasts behave across a reload and a
 * config change, and that it fills in join and quit messages. Each test uses a new temporary data
 * folder, and a later run on the same folder sees the files an earlier run left there.
 */
package us.jalnerio.SchedMessage;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import org.bukkit.Server;
import org.junit.Test;

public class SchedMessageTest {
   /**
    * Feeds the script to standard input and captures standard output. The server loop ends when
    * the input runs out and then disables the plug-ins, so the returned text holds everything that
    * was printed.
    */
   private static String run(String folder, String console) throws Exception {
      PrintStream stdout = System.out;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      System.setIn(new ByteArrayInputStream(console.getBytes()));
      System.setOut(new PrintStream(out));
      try {
         Server.main(new String[] {folder, "stubs/target/classes", "target/classes"});
      } finally {
         System.setOut(stdout);
      }
      return out.toString();
   }

   @Test
   public void refusesToStartWithoutPlaceholderAPI() {
      // Only the plug-in's own classes are loaded here, so no PlaceholderAPI plug-in is registered
      // and main throws before it reads the console.
      Exception e = assertThrows(RuntimeException.class, () -> Server.main(new String[] {"target", "target/classes"}));
      assertEquals("Could not find PlaceholderAPI!! Plugin can not work without it!", e.getMessage());
   }

   @Test
   public void broadcastsEachMinuteNeverTwiceAndReloadEndsTheOldTask() throws Exception {
      String folder = Files.createTempDirectory("plugins").toString();
      // The server counts 20 ticks per waited second, so "wait 600" runs 12000 ticks of scheduled
      // tasks.
      String[] lines = run(folder, "wait 600\nreload\nwait 30").split("\n");
      assertEquals("Issued server command: /papi ecloud download player", lines[0]);
      assertEquals(12, lines.length);
      for (int i = 1; i < lines.length; i++) {
         assertTrue(lines[i].startsWith("[News] "));
         // Checking each broadcast against the one before it is what proves the same message never
         // comes twice in a row.
         assertNotEquals(lines[i - 1], lines[i]);
      }
      // This overwrites the saved config, so the next start on the same folder reads the new
      // interval and messages.
      Files.writeString(Path.of(folder, "SchedMessage/config.yml"), "interval: 1\nmessages: [A, B, A]");
      assertEquals(10, run(folder, "wait 10").split("\n").length);
   }

   @Test
   public void joinAndQuitMessagesAreFilledInOnALaterStart() throws Exception {
      String folder = Files.createTempDirectory("plugins").toString();
      run(folder, "");
      assertEquals("[to Alex] [News] Hi Alex!\n[News] Alex joined\n[News] Alex left\n", run(folder, "join Alex\nquit Alex"));
   }
}
