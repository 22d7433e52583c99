/*
 * Runs an interactive console loop that reads trimmed lines from ReferenceHolder.in, dispatches
 * each one to a command handler and writes replies to ReferenceHolder.out. The handlers act on the
 * shared clock, action processor and game metadata held by ReferenceHolder. The loop ends on
 * "quit" or on any IOException, including end of input, and then always shuts down the server and
 * exits the virtual machine.
 */
package talderix.server.startup;

import talderix.server.clock.Clock;
import talderix.server.core.ReferenceHolder;

import java.io.EOFException;
import java.io.IOException;
import java.text.DecimalFormat;

public class CommandPrompt implements Runnable {
	
	public void run() {
		printStatus();
		boolean quit = false;
		while(!quit) {
			try {
				String command = prompt();
				
				// Commands must match exactly after trimming, except speed, which is matched by
				// prefix; for example "speed 2" passes "2" to adjustSpeed, while "speedy" passes
				// "y" and prints the number error.
				if (command.equals("description"))
					printDescription();
				else if (command.equals("help"))
					printHelp();
				else if (command.equals("name"))
					printName();
				else if (command.equals("quit"))
					quit = true;
				else if (command.startsWith("speed"))
					adjustSpeed(command.substring(5).trim());
				else if (command.equals("start"))
					ReferenceHolder.getClock().freeze(false);
				else if (command.equals("status"))
					printStatus();
				else if (command.equals("stop"))
					ReferenceHolder.getClock().freeze(true);
				else if (command.equals("continue game"))
					ReferenceHolder.getActionProcessor().continueGame();
				else {
					ReferenceHolder.out.print("Unknown command. " +
						"Type \"help\" for a list of available commands.");
				}
			}
			catch (IOException e) {
				// A read failure, including the EOFException raised at end of input, ends the loop
				// instead of retrying, so the server still goes through the normal shutdown below.
				ReferenceHolder.out.println("An exception occurred:");
				ReferenceHolder.out.println(e);
				quit = true;
			}
		}
		ReferenceHolder.out.println();
		ReferenceHolder.out.println("Shutting down server . . . ");
		StartServer.shutdown();
		ReferenceHolder.out.println("done.");
		ReferenceHolder.out.println("Shutting down the Java virtual machine.");
		// Exits with status 0 whether the loop ended by quit or by a console error.
		System.exit(0);
	}
	
	/** Prints a command prompt and gets a command. */
	private String prompt() throws IOException {
		ReferenceHolder.out.println();
		ReferenceHolder.out.println();
		ReferenceHolder.out.print("> ");
		String line = ReferenceHolder.in.readLine();
		// readLine returns null at end of input, which ends the console like a read error.
		if (line == null)
			throw new EOFException("End of console input.");
		return line.trim();
	}
	
	private void adjustSpeed(String speed) {
		Clock clock = ReferenceHolder.getClock();
		if (speed.equals("normal")) {
			clock.setNormalSpeed();
		}
		else {
			try {
				double s = Double.parseDouble(speed);
				// The number is a multiple of normal speed, not an absolute rate: with normal
				// speed 60, "speed 0.5" sets 30.
				clock.setSpeed(s * clock.getNormalSpeed());
			}
			catch (NumberFormatException e) {
				ReferenceHolder.out.println("Error. The speed must " +
					"either be \"normal\" or a number.");
			}
		}
	}
	
	private void printDescription() {
		ReferenceHolder.out.println(ReferenceHolder.getGameName());
		ReferenceHolder.out.println();
		ReferenceHolder.out.println(ReferenceHolder.getGameDescription());
	}
	private void printHelp() {
		ReferenceHolder.out.println("Available commands:");
		ReferenceHolder.out.println("description  " +
			"Prints a short description of the current game.");
		ReferenceHolder.out.println("help         Show this help text.");
		ReferenceHolder.out.println("name         " +
			"Prints the name of the current game.");
		ReferenceHolder.out.println("quit         Shut down the server.");
		ReferenceHolder.out.println("speed        " +
			"Adjusts the speed of the simulation.");
        ReferenceHolder.out.println("start        " +
        	"Starts the game time if it was previously.");
		ReferenceHolder.out.println("status       " +
			"Shows current status of the server.");
        ReferenceHolder.out.println("stop         Stops the game time.");
	}
	private void printName() {
		ReferenceHolder.out.println(ReferenceHolder.getGameName());
	}
	private void printStatus() {
		ReferenceHolder.out.println("Current real time is "
			+ ReferenceHolder.getTimeString().getRealTime());
		ReferenceHolder.out.println("Current game time is "
			+ ReferenceHolder.getTimeString().getGameTime());
		// A frozen clock reports only that time is stopped and skips the speed lines.
		if (ReferenceHolder.getClock().isFrozen())
			ReferenceHolder.out.println("Game time is stopped.");
		else {
			double clockSpeed = ReferenceHolder.getClock().getSpeed();
			double normalSpeed = ReferenceHolder.getClock().getNormalSpeed();
			DecimalFormat form = new DecimalFormat("0.00");
			ReferenceHolder.out.println("Game time is running at "
				+ form.format(clockSpeed)
				+ " " + (ReferenceHolder.getTimeString().getBasicTimeUnit())
				+ " per second of real time.");
			// Speeds within 5 percent of normal print no comparison; with normal 1.0, a speed of
			// 1.04 prints nothing extra, 2.0 prints "2.00 times faster" and 0.5 prints "2.00 times
			// slower".
			if (clockSpeed >= 1.05 * normalSpeed)
				ReferenceHolder.out.println("(" + form.format(clockSpeed / normalSpeed) +
					" times faster than normal.)");
			else if (clockSpeed <= normalSpeed / 1.05)
				ReferenceHolder.out.println("(" + form.format(normalSpeed / clockSpeed) +
					" times slower than normal.)");
		}
	}
}
