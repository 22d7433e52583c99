/*
 * Bootstraps the game server from the command line: it handles the help and version switches,
 * wires the output, log, debug and replay streams into ReferenceHolder, then reads the game
 * directory's name, description, class jar and conf files in a fixed order. From these it builds
 * the clock, unit manager, queue manager, Acts of God, communication server and visibility filter,
 * starts the worker threads and hands standard input to a command prompt thread. The static fields
 * hold the game directory and the started threads, so shutdown can signal and join the same
 * threads later. main turns each failure type from startup into its own exit code.
 */
package talderix.server.startup;

import talderix.common.TalderixVersion;
import talderix.communication.server.ClientAmbassador;
import talderix.communication.server.RoleDefinition;
import talderix.server.actionprocessor.ActionProcessor;
import talderix.server.actsofgod.ActsOfGod;
import talderix.server.clock.Clock;
import talderix.server.clock.TimeString;
import talderix.server.clock.TimeUpdate;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.ServerImpl;
import talderix.server.core.Unit;
import talderix.server.qmanager.QManager;
import talderix.server.replaymanager.ReplayManager;
import talderix.server.unitmanager.UnitManager;
import talderix.server.visibility.VisibilityManager;
import talderix.util.AutoFlushWriter;
import talderix.util.CommandLineProperties;
import talderix.util.JavaVersion;
import talderix.util.NullWriter;
import talderix.util.SignalThread;
import talderix.util.VersionNumber;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.Set;
import java.util.Vector;

/**
 * This utility class currently serves as the main server class.
 * Its purpose is to read all game-specific config files in the
 * <code>conf</code> directory and launch all threads. It then
 * attaches itself as a command prompt to standard input.
 */

public abstract class StartServer {

  /** File name of the global.conf file. */
  private static final String globalConfFileName= "global.conf";
  /** File name of the roles.conf file. */
  private static final String rolesConfFileName= "roles.conf";
  /** File name of the unittypes.conf file. */
  private static final String unitTypesConfFileName= "unittypes.conf";
  /** File name of the units.conf file. */
  private static final String unitsConfFileName= "units.conf";
  /** File name of the actsofgod.conf file. */
  private static final String actsOfGodConfFileName= "actsofgod.conf";
  
  /**
   * Game main directory, taken from -gamedir or read from standard input; getConfFile and getImage
   * resolve paths against it, so they must not run before startup sets it.
   */
  private static String game;

  /**
   * Set by startup when each worker starts; shutdown signals and joins these five, so it must only
   * run after startup has reached the thread starts.
   */
  private static SignalThread timeUpdateThread;
  private static SignalThread actsOfGodThread;
  private static SignalThread qManagerThread;
  private static SignalThread actionProcessorThread;
  private static SignalThread clockThread;
  
  /** 
   * If this is set to <code>true</code>, the server operates
   * in Replay Mode and expects an input replay log, otherwise
   * it writes to a default replay log file.
   */
  private boolean inReplayMode= false;
  
  
  /**
   * Default constructor.
   */
  public StartServer() {
  }
  
  
  /**
   * Main initialization routine of the server.
   */
  private static void startup(CommandLineProperties cmdLine) 
    throws FileNotFoundException, IOException, 
	   SyntaxErrorException, ParseErrorException 
  {
    // Help and version are handled before any writer, log file or replay file is created, and both
    // exit with status 0.
    if (cmdLine.getBooleanProperty("-?") ||
        cmdLine.getBooleanProperty("-help") ||
        cmdLine.getBooleanProperty("--help")) {
      System.out.println();
      System.out.println("Supported command line arguments are");
      System.out.println();
      System.out.println("  -gamedir [directory]");
      System.out.println("    Starts the server with the game whose main directory is [directory].");
      System.out.println();
      System.out.println("  -help, --help or -?");
      System.out.println("    Prints this help.");
      System.out.println();
      System.out.println("  -port [port]");
      System.out.println("    Starts the server on port [port], overriding the default value in global.conf.");
      System.out.println();
      System.out.println("  -version");
      System.out.println("    Displays the version number of TALDERIX.");
      System.out.println();
      System.exit(0);
    }

    if (cmdLine.getBooleanProperty("-version")) {
      TalderixVersion version= new TalderixVersion();
      System.out.println("TALDERIX version " + version);
      System.out.println();
      System.exit(0);
    }

    // The shared writers are set before anything else prints, because every later message and
    // abort in main go through them.
    ReferenceHolder.in= new BufferedReader(new InputStreamReader(System.in));
    ReferenceHolder.out= new AutoFlushWriter(new OutputStreamWriter(System.out));
    ReferenceHolder.err= new AutoFlushWriter(new OutputStreamWriter(System.err));
    // -log chooses the log sink: absent discards output, OUT or ERR reuse the console writer, and
    // any other value is used as a file name, so "-log server.log" writes to server.log; an
    // IOException here reaches main and exits with code 1 or 2.
    String choice= cmdLine.getProperty("-log");
    if (choice == null) {
      ReferenceHolder.log= new PrintWriter(new NullWriter());
      ReferenceHolder.out.println("\tLog output will be discarded.");
    }
    else if (choice.equals("OUT")) {
      ReferenceHolder.log= ReferenceHolder.out;
      ReferenceHolder.out.println("\tLog output redirected to STDOUT.");
    }
    else if (choice.equals("ERR")) {
      ReferenceHolder.log= ReferenceHolder.err;
      ReferenceHolder.out.println("\tLog output redirected to STDERR.");
    }
    else {
      ReferenceHolder.log= new AutoFlushWriter(new FileWriter(choice));
      ReferenceHolder.out.println("\tLog output redirected to " + choice + ".");
    }
    // -debug follows exactly the same rule as -log, with its own sink.
    choice= cmdLine.getProperty("-debug");
    if (choice == null) {
      ReferenceHolder.debug= new PrintWriter(new NullWriter());
      ReferenceHolder.out.println("\tDebug output will be discarded.");
    }
    else if (choice.equals("OUT")) {
      ReferenceHolder.debug= ReferenceHolder.out;
      ReferenceHolder.out.println("\tDebug output redirected to STDOUT.");
    }
    else if (choice.equals("ERR")) {
      ReferenceHolder.debug= ReferenceHolder.err;
      ReferenceHolder.out.println("\tDebug output redirected to STDERR.");
    }
    else {
      ReferenceHolder.debug= new AutoFlushWriter(new FileWriter(choice));
      ReferenceHolder.out.println("\tDebug output redirected to " + 
      				 choice + ".");
    }
    
    // With -replay, input comes from the named file and no replay log is opened; otherwise a fresh
    // replay log is written under the default name, which shutdown closes only in this non-replay
    // case.
    choice= cmdLine.getProperty("-replay");
    if (choice != null) {
      ReferenceHolder.replayDataFile= choice;
      ReferenceHolder.replayLog= null;
      ReferenceHolder.replayMode= true;
    }
    else {
      ReferenceHolder.replayLog=
	new ObjectOutputStream(new FileOutputStream(ReferenceHolder.getDefaultReplayLogName()));
      ReferenceHolder.replayMode= false;
    }
    
    ReferenceHolder.markRoute= cmdLine.getBooleanProperty("-markRoute");
    game= cmdLine.getStringProperty("-gamedir", null);

    // Without -gamedir the directory is asked for on standard input; end of input raises
    // EOFException, which main maps to exit code 2.
    if (game == null) {
      ReferenceHolder.out.print
	("No game specified with command-line switch -gamedir.\n" +
	 "Please enter the main directory of a game: ");
      game= ReferenceHolder.in.readLine();
      // At the end of standard input no directory can be given.
      if (game == null)
        throw new EOFException("No game directory given.");
      game= game.trim();
    }

    // Only the first line of name.txt is used, trimmed, as the game name.
    File file= new File(game, "name.txt");
    BufferedReader reader= new BufferedReader(new FileReader(file));
    ReferenceHolder.setGameName(reader.readLine().trim());
    reader.close();

    file= new File(game, "description.txt");
    reader= new BufferedReader(new FileReader(file));
    String s;
    // Every line of description.txt is kept with a trailing '\n', so lines "a" and "b" become
    // "a\nb\n".
    StringBuffer desc= new StringBuffer();
    s= reader.readLine();
    while (s != null) {
      desc.append(s);
      desc.append('\n');
      s= reader.readLine();
    }
    ReferenceHolder.setGameDescription(desc.toString());
    reader.close();

    try {
      // Game-specific classes are loaded through a loader over classes/classes.jar in the game
      // directory; failing to build it exits with status 1.
      URL[] url= new URL[] { new File(game, "classes/classes.jar").toURL() };
      ReferenceHolder.setGameClassLoader(new URLClassLoader(url));
    }
    catch (MalformedURLException e) {
      ReferenceHolder.out.println
	("Could not find game class files. Exiting.\n");
      System.exit(1);
    }
    catch (SecurityException e) {
      ReferenceHolder.out.println
	("SecurityException prevents loading of game class files.\n");
      ReferenceHolder.out.println(e);
      System.exit(1);
    }
    
    ReferenceHolder.out.print("Parsing " + globalConfFileName + " . . . ");
    // global.conf and roles.conf are parsed first because the clock, automaton map and unit
    // manager below are built from their values.
    GlobalConf globalConf= new GlobalConf(getConfFile(globalConfFileName));
    ReferenceHolder.out.println("\tdone.");

    ReferenceHolder.out.print("Parsing " + rolesConfFileName + " . . . ");
    RolesConf rolesConf= new RolesConf(getConfFile(rolesConfFileName));
    ReferenceHolder.out.println("\tdone.");

    // final class setup
    Clock clock= new Clock(globalConf.getStartTime(),
			   globalConf.getNormalSpeed(),
                           globalConf.getNormalSpeed(),
			   true);
    TimeString timeString= new TimeString(clock);
    ReferenceHolder.setClock(clock);
    ReferenceHolder.setTimeString(timeString);
    ReferenceHolder.setAutomatonMap(globalConf.getAutomatonMap());
    // The unit manager is created from the role sets here and only afterwards filled by the unit
    // type and unit parsers, which both write into this same instance.
    ReferenceHolder.setUnitManager(new UnitManager(rolesConf.getRoles(),
						   rolesConf.getGodseyeRoles()));
    ReferenceHolder.setQManager(new QManager());
    ActsOfGod actsOfGod= new ActsOfGod();

    // parse configuration files
    ReferenceHolder.out.print("Parsing " + unitTypesConfFileName + " . . . ");
    // Unit types are parsed before units.conf, keeping the order in which the manager is
    // populated.
    UnitTypesConf.parse(getConfFile(unitTypesConfFileName),
			ReferenceHolder.getUnitManager());
    ReferenceHolder.out.println("\tdone.");

    ReferenceHolder.out.print("Parsing " + unitsConfFileName + " . . . ");
    UnitsConf.parse(getConfFile(unitsConfFileName), 
	            ReferenceHolder.getUnitManager());
    ReferenceHolder.out.println("\tdone.");

    // initialize all units
    for (Unit unit: (Collection<Unit>) ReferenceHolder.getUnitManager().getAllUnits()) {
      // Each unit is initialized only after all units are loaded and before the Acts of God conf
      // is parsed.
      unit.init();
    }
    ReferenceHolder.out.print("Units initialized");

    ReferenceHolder.out.print
    ("Parsing " + actsOfGodConfFileName + " . . . ");
    ActsOfGodConf.parse(getConfFile(actsOfGodConfFileName), 
	                actsOfGod);
    ReferenceHolder.out.println("\tdone.");

    // The command-line port wins over global.conf, so "-port 4000" listens on 4000 whatever the
    // conf says.
    int port= cmdLine.getIntProperty("-port", globalConf.getConnectionPort());
    ReferenceHolder.out.println("Attaching communication server to port " + port + ".");  
    ReferenceHolder.setComServer(new ServerImpl());
    // One RoleDefinition per role from roles.conf, each flagged with whether the unit manager
    // treats that role as commander.
    Vector roles= new Vector();
    for (String role: (Set<String>) rolesConf.getRoles()) {
      roles.add(new RoleDefinition(role,
	                           ReferenceHolder.getUnitManager().isRoleCommander(role)));
    }
    ClientAmbassador client= new ClientAmbassador(roles, 
	                                          ReferenceHolder.getComServer(),
						  port);
    ReferenceHolder.setClient(client);

    ReferenceHolder.out.println("Initializing visibility filter");
    // The same VisibilityManager is registered both as filter and as visibility info.
    VisibilityManager visibilityFilter= new VisibilityManager(client);
    ReferenceHolder.setVisibilityFilter(visibilityFilter);
    ReferenceHolder.setVisibilityInfo(visibilityFilter);

    ReferenceHolder.out.println("Starting the clock");
    // The clock is itself a SignalThread, so it is started and later stopped like the other
    // workers.
    clockThread= ReferenceHolder.getClock();
    clockThread.start();

    ReferenceHolder.out.println("Starting action processor");
    ReferenceHolder.setActionProcessor(new ActionProcessor());
    actionProcessorThread= new SignalThread(ReferenceHolder.getActionProcessor(),
                                            "Action Processor");
    actionProcessorThread.start();

    ReferenceHolder.out.println("Starting queue manager");
    qManagerThread= new SignalThread(ReferenceHolder.getQManager(),
                                     "Queue Manager");
    qManagerThread.start();

    ReferenceHolder.out.println("Starting Acts of God scheduler");
    // ActsOfGod is likewise a SignalThread and runs as its own scheduler thread.
    actsOfGodThread= actsOfGod;
    actsOfGodThread.start();

    ReferenceHolder.out.println("Starting time ticker");
    TimeUpdate update= new TimeUpdate();
    timeUpdateThread= new SignalThread(update, "Time Ticker");
    timeUpdateThread.start();
    
    // The referee is optional; it is started only if one has been set in ReferenceHolder by this
    // point.
    if (ReferenceHolder.getReferee() != null) {
      ReferenceHolder.getReferee().startReferee();
      ReferenceHolder.out.println("Referee started.");
    }
    // The replay manager starts after all other workers; its thread is kept in no field, so
    // shutdown neither signals nor joins it.
    if (ReferenceHolder.inReplayMode()) {
      ReferenceHolder.out.println("Starting replay manager");
      // choice still holds the -replay argument here
      new SignalThread(new ReplayManager(choice)).start();
    }

    ReferenceHolder.out.
      println("Server is ready and waiting for incoming connections . . .");
    // The prompt runs on its own thread, so startup and main return while the server keeps
    // running.
    CommandPrompt commandPrompt= new CommandPrompt();
    new Thread(commandPrompt, "Command Prompt").start();
  }


  /** 
   * Causes the server to shut down. In particular, all threads
   * are stopped and replay logs are closed.
   */
  public static void shutdown() {
    // All five threads are signalled first and only then joined, so they wind down together rather
    // than one after another.
    timeUpdateThread.sendSignal(2);
    actsOfGodThread.sendSignal(2);
    qManagerThread.sendSignal(2);
    actionProcessorThread.sendSignal(2);
    clockThread.sendSignal(2);
    try {
      // Joins run in signal order; each message is printed only once that thread has really ended.
      timeUpdateThread.join();
      ReferenceHolder.out.println("Time ticker stopped");
      actsOfGodThread.join();
      ReferenceHolder.out.println("Acts of God scheduler stopped");
      qManagerThread.join();
      ReferenceHolder.out.println("Queue manager stopped");
      actionProcessorThread.join();
      ReferenceHolder.out.println("Action processor stopped");
      clockThread.join();
      ReferenceHolder.out.println("Clock stopped");
      
    }
    catch (InterruptedException e) {
      // An interrupt skips the remaining joins, but the replay log below is still closed.
      ReferenceHolder.out.
	println("Interrupted while shutting down threads! " +
		"Server may not have shut down cleanly.");
    }
    // Only outside replay mode was a replay log opened, so only then is there one to close.
    if (!ReferenceHolder.inReplayMode()) {
      try {
	ReferenceHolder.getReplayLog().close();
      }
      catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }
  }
  

  private static Reader getConfFile(String fileName) 
    throws FileNotFoundException
  {
    // Conf files are read from the conf subdirectory of the game directory, e.g.
    // game/conf/units.conf.
    return new BufferedReader(new FileReader(new File(game, "conf/" + fileName)));
  }


  /**
   * Loads a file from the images subdirectory of the game directory into a byte array whose size
   * is taken from available().
   */
  static byte[] getImage(String fileName)
    throws FileNotFoundException, IOException
  {
    InputStream inputStream=
      new BufferedInputStream(new FileInputStream(new File(game, "images/"+ fileName)));
    byte[] image= new byte[inputStream.available()];	
    inputStream.read(image);
    inputStream.close();
    return image;
  }
  

  public static void main(String[] args) {
    // check if Java version is new enough
    VersionNumber required= new VersionNumber(1, 4, 0);
    JavaVersion javaVersion= new JavaVersion();
    if (javaVersion.lessThan(required)) {
      System.out.println("Running Java version " + javaVersion + ".");
      System.out.println("Java version " + required + " or later required. Exiting.");
      System.exit(1);
    }
    
    // Failures map to exit codes: FileNotFoundException 1, any other IOException 2,
    // ParseErrorException 3, SyntaxErrorException 4; FileNotFoundException must be caught before
    // IOException because it is a subclass.
    try {
      startup(new CommandLineProperties(args));
    }
    catch (FileNotFoundException fnfe) {
      abort(fnfe.getMessage(), 1);
    }
    catch (IOException ioe) {
      abort(ioe.getMessage(), 2);
    }
    catch (ParseErrorException pee) {
      abort(pee.getMessage(), 3);
    }
    catch (SyntaxErrorException see) {
      abort(see.getMessage(), 4);
    }
  }


  /**
   * Prints the message through ReferenceHolder.err, which startup sets before any of the
   * exceptions caught in main can be thrown, then exits with the given code.
   */
  private static void abort(String message, int code) {
    ReferenceHolder.err.println();
    ReferenceHolder.err.println(message);
    ReferenceHolder.err.println();
    ReferenceHolder.err.println("Server aborted.");
    ReferenceHolder.err.println();
    System.exit(code);
  }
  
}
