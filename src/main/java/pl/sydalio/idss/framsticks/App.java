/*
 * A Swing console for a simulation client. It has a read-only styled log pane, a command line, and
 * menus whose items all feed text commands into parseCommand. parseCommand records each line in
 * the history and splits off the first word. handleCommand then dispatches it to the Client, which
 * handles the network, or to the Viewer, which handles display. Every log message reaches the pane
 * through a listener registered on the shared Log. Server reads run inside foxtrot Worker.post,
 * which makes the calling code wait for the task while Swing keeps processing events; fetched
 * creatures go both to the viewer and into the View menu.
 */
package pl.sydalio.idss.framsticks;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class App extends JFrame {

	static final long serialVersionUID = 1L;
	private Client client;
	private Viewer viewer;
	private StyledDocument styledDocument;
	/**
	 * Every command run through parseCommand is appended here, whether typed or sent by a menu
	 * item, and the Up and Down keys browse it.
	 */
	private ArrayList<String> commandHistory;
	/**
	 * Cursor into commandHistory for the arrow keys, ranging from 0 to size; size means just past
	 * the newest entry, where browsing shows an empty line.
	 */
	private int commandId = 0;
	private JTextPane textPane;
	private JTextField inputLine;
	/**
	 * While false, each appended log message scrolls the text pane.
	 */
	private boolean lockScroll = false;
	private JMenu viewMenu;
	private JMenuBar menuBar;
	private JMenuItem connectItem;
	private JMenuItem disconnectItem;
	private JCheckBoxMenuItem loggingItem;
	private JCheckBoxMenuItem autorefreshItem;
	/**
	 * Together with DEFAULT_PORT this prefills the Connect dialog as host:port; DEFAULT_PORT is
	 * also parsed as the fallback when a typed port is not a number.
	 */
	private final String DEFAULT_HOST = "127.0.0.1";
	private final String DEFAULT_PORT = "9009";

	public App() {
		super("Framsticks - Client3D");
		init();
	}

	/**
	 * Menus are built before client and viewer exist, so the window is shown only after both are
	 * made: no menu action can find them null.
	 */
	private void init() {
		JFrame.setDefaultLookAndFeelDecorated(true);
		commandHistory = new ArrayList<String>();
		createChildren();
		createMenuBar();
		// Set after createChildren, so it overrides the HIDE_ON_CLOSE chosen there: closing the
		// window ends the program.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		client = new Client();
		viewer = new Viewer();
		setVisible(true);
	}

	private void createChildren() {
		JFrame.setDefaultLookAndFeelDecorated(true);
		setSize(500, 500);
		setLocationRelativeTo(null); // position window in the middle of screen
		setLocation(getX() + 255, getY()); // place window with the 3D view on
											// the left side
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		getContentPane().setLayout(new BorderLayout());
		createTextArea();
		createInputLine();
		// Each Log message is appended at the end of the document, in the style whose name matches
		// the message's style key. The styled document must already exist, which is why
		// createTextArea runs before this registration.
		Log.getInstance().addLoggerListener(new ILogListener() {
			public void onMessage(String style, String message) {
				try {
					styledDocument.insertString(styledDocument.getLength(),
							message + "\n", styledDocument.getStyle(style));
					if (!lockScroll)
						textPane.scrollRectToVisible(textPane.getVisibleRect());
				} catch (BadLocationException ble) {
					// A failed insert is reported on stderr only, not through Log.
					System.err
							.println("Couldn't insert initial text into text pane.");
				}
			}
		});
	}

	/**
	 * Prefills the command line without running it; the text runs only when Enter is pressed in
	 * the field.
	 */
	public void setInputLineText(String text) {
		inputLine.setText(text);
	}

	private void createTextArea() {
		textPane = new JTextPane();
		textPane.setEditable(false);
		styledDocument = textPane.getStyledDocument();
		addStylesToDocument(styledDocument);
		JScrollPane scrollPane = new JScrollPane(textPane);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
	}

	private void createMenuBar() {
		menuBar = new JMenuBar();

		JMenu serverMenu = new JMenu("Server");
		menuBar.add(serverMenu);
		
		// Test mode goes through the same text-command path as typing 'connect mock', so it is
		// echoed to the log and recorded in the history.
		JMenuItem jmiTest = new JMenuItem("Test mode");
		serverMenu.add(jmiTest);
		jmiTest.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				parseCommand("connect mock");
			}
		});

		connectItem = new JMenuItem("Connect");
		serverMenu.add(connectItem);
		connectItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String address = (String) JOptionPane.showInputDialog(App.this, "Enter server address (ip:port)\n", "Connect", JOptionPane.PLAIN_MESSAGE, null, null, DEFAULT_HOST + ":" + DEFAULT_PORT);
				if (address != null) {
					address = address.replaceAll(":", " ");
					parseCommand("connect " + address);
				}
			}
		});
		disconnectItem = new JMenuItem("Disonnect");
		serverMenu.add(disconnectItem);
		disconnectItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				parseCommand("disconnect");
			}
		});

		JMenu simulationMenu = new JMenu("Simulation");
		menuBar.add(simulationMenu);

		JMenuItem init = new JMenuItem("Init");
		simulationMenu.add(init);
		init.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Commands starting with '>' pass their remainder to the server as is; here the
				// request text is 'call /simulator init'.
				parseCommand("> call /simulator init");
			}
		});
		JMenuItem start = new JMenuItem("Start");
		simulationMenu.add(start);
		start.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				parseCommand("> set /simulator running 1");
			}
		});
		JMenuItem stop = new JMenuItem("Stop");
		simulationMenu.add(stop);
		stop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				parseCommand("> set /simulator running 0");
			}
		});
		JMenuItem refreshCreatures = new JMenuItem("Refresh creatures");
		simulationMenu.add(refreshCreatures);
		refreshCreatures.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				parseCommand("refreshcreatures");
			}
		});
		JMenuItem refreshWorld = new JMenuItem("Refresh world");
		simulationMenu.add(refreshWorld);
		refreshWorld.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				parseCommand("refreshworld");
			}
		});

		JMenu styleMenu = new JMenu("Style");
		menuBar.add(styleMenu);
		JMenuItem styleBasic = new JMenuItem("Basic");
		styleMenu.add(styleBasic);
		styleBasic.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				parseCommand("style basic");
			}
		});
		JMenuItem styleStone = new JMenuItem("Stone");
		styleMenu.add(styleStone);
		styleStone.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				parseCommand("style stone");
			}
		});
		JMenuItem styleFur = new JMenuItem("Fur");
		styleMenu.add(styleFur);
		styleFur.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				parseCommand("style fur");
			}
		});

		viewMenu = new JMenu("View");
		menuBar.add(viewMenu);
		// The View menu starts with only the World entry; creature entries appear after the first
		// creature refresh.
		rebuildViewMenu(null);
		
		JMenu options = new JMenu("Options");
		menuBar.add(options);

		autorefreshItem = new JCheckBoxMenuItem("Autorefresh");
		autorefreshItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				switchAutorefresh();
			}
		});
		options.add(autorefreshItem);
		
		loggingItem = new JCheckBoxMenuItem("Logging");
		loggingItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				switchLogging();
			}
		});
		options.add(loggingItem);
		// setSelected does not fire the action listener, so preselecting the box leaves Log's
		// enabled flag as it is.
		loggingItem.setSelected(true);

		setJMenuBar(menuBar);
	}

	public void switchLogging() {
		// Toggles Log's own flag rather than reading the checkbox state, so the two stay in step
		// only while logging is switched through this item.
		Log.getInstance().setEnabled(!Log.getInstance().isEnabled());
	}

	public void switchAutorefresh() {
		// Checking the box starts the refresh loop, since refreshCreaturesAction reschedules
		// itself while the box stays checked and the client is connected. Unchecking does nothing
		// here; the loop ends at its next check.
		if(autorefreshItem.isSelected())
		{
			parseCommand("refreshcreatures");
		}
	}
	
	/**
	 * Rebuilt from scratch on each call. The World entry always comes first and sends
	 * 'viewcreature -1 -1', and each creature adds an entry carrying its group and index. Null
	 * leaves only World, as after a disconnect.
	 */
	public void rebuildViewMenu(Creature[] creatures) {
		viewMenu.removeAll();
		JMenuItem viewWorldItem = new JMenuItem("World");
		viewWorldItem.addActionListener(new SwitchCreatureAction(this, -1, -1));
		viewMenu.add(viewWorldItem);

		if (creatures != null) {
			for (Creature c : creatures) {
				JMenuItem viewCreatureItem = new JMenuItem("Creature " + c.toString());
				viewCreatureItem.addActionListener(new SwitchCreatureAction(this, c.getGroup(), c.getIndex()));
				viewMenu.add(viewCreatureItem);
			}
		}

	}

	/**
	 * Menu action bound to one group/index pair; routing it through parseCommand puts the view
	 * switch into the log and history like a typed command.
	 */
	private class SwitchCreatureAction implements ActionListener {
		private App console;
		private int group;
		private int index;

		public SwitchCreatureAction(App console, int group, int index) {
			super();
			this.console = console;
			this.group = group;
			this.index = index;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			console.parseCommand("viewcreature " + this.group + " " + this.index);
		}
	};

	protected void addStylesToDocument(StyledDocument doc) {
		// Each style inherits the default style and changes only the text colour. The names are
		// the style keys carried by Log messages, such as '<<<' for the server response lines that
		// Client prints.
		Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

		Style sDebug = doc.addStyle("dbg", def);
		StyleConstants.setForeground(sDebug, new Color(150, 150, 150));
		Style sWarning = doc.addStyle("wrn", def);
		StyleConstants.setForeground(sWarning, new Color(255, 150, 0));
		Style sError = doc.addStyle("err", def);
		StyleConstants.setForeground(sError, new Color(255, 0, 0));
		Style sCmd = doc.addStyle("cmd", def);
		StyleConstants.setForeground(sCmd, new Color(0, 150, 0));
		Style sR = doc.addStyle("<<<", def);
		StyleConstants.setForeground(sR, new Color(100, 40, 200));
		Style sC = doc.addStyle(">>>", def);
		StyleConstants.setForeground(sC, new Color(30, 100, 200));
	}

	private void createInputLine() {
		inputLine = new JTextField();
		getContentPane().add(inputLine, BorderLayout.PAGE_END);

		inputLine.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {

			}

			@Override
			public void keyPressed(KeyEvent e) {
				int keyCode = e.getKeyCode();
				// Enter runs the line and clears it; Up and Down replace the text with history
				// entries, and other keys are left to the field.
				if (keyCode == KeyEvent.VK_ENTER) {
					parseCommand(inputLine.getText());
					inputLine.setText("");
				} else if (keyCode == KeyEvent.VK_UP) {
					inputLine.setText(getPrevCommand());
				} else if (keyCode == KeyEvent.VK_DOWN) {
					inputLine.setText(getNextCommand());
				}

			}
		});
	}

	private void parseCommand(String allCmd) {
		commandHistory.add(allCmd);
		// Every new command resets browsing to just past the newest entry.
		commandId = commandHistory.size();
		String arg;
		int spaceIndex;
		if (allCmd.contains(" ")) {
			spaceIndex = allCmd.indexOf(" ");
		} else {
			spaceIndex = allCmd.length();
		}
		String cmd = allCmd.substring(0, spaceIndex);
		cmd = cmd.trim();
		arg = allCmd.substring(spaceIndex);
		arg = arg.trim();
		handleCommand(cmd, arg);
	}

	/**
	 * Steps back, stopping at 0. With history [a, b], commandId is 2, so Up gives b, Up again
	 * gives a, and further presses of Up keep returning a. On an empty history it returns an empty
	 * string.
	 */
	private String getPrevCommand() {
		if (commandId > 0) {
			commandId--;
		}
		if (commandId < commandHistory.size())
			return commandHistory.get(commandId);
		else {
			return "";
		}
	}

	/**
	 * Steps forward up to size, where an empty string is returned. From a at index 0, Down gives
	 * b, then empty text, and stays empty.
	 */
	private String getNextCommand() {
		if (commandId < commandHistory.size()) {
			commandId++;
		}
		if (commandId < commandHistory.size())
			return commandHistory.get(commandId);
		else {
			return "";
		}
	}

	private void handleCommand(String cmd, String arg) {
		// Every dispatched command is echoed to the log in the 'cmd' style before it runs; a
		// command matching no branch is echoed and then ignored.
		Log.getInstance().log("cmd", cmd + " " + arg);

		if (cmd.equals("connect") || cmd.equals("c")) {
			if(arg.equals("mock"))
			{
				connectMockAction();
			}
			else
			{
				// Host and port come from the space-separated arg. A port that is not a number is
				// logged and the default 9009 is kept, and the connection is still attempted.
				String[] args = arg.split(" ");
				String host = DEFAULT_HOST;
				int port = Integer.parseInt(DEFAULT_PORT);
				if(args.length > 0)
				{
					host = args[0];
				}
				try
				{
					if(args.length > 1)
					{
						port = Integer.parseInt(args[1]);
					}
				}
				catch(NumberFormatException e)
				{
					Log.getInstance().log("err", "Invalid port, setting default value " + DEFAULT_PORT);
				}
				connectHostAction(host, port);
			}
		} else if(cmd.equals("disconnect")) {
			// The viewer's creatures and world, and the View menu's creature entries, are cleared
			// before the connection is closed, so nothing stale stays drawn or listed.
			viewer.setCreatures(null);
			viewer.setWorld(null);
			rebuildViewMenu(null);
			client.closeConnection();
			
		} else if (cmd.equals("refreshcreatures") || cmd.equals("rc")) {
			refreshCreaturesAction();
		} else if (cmd.equals("viewcreature")) {
			viewCreatureAction(arg);
		} else if (cmd.equals("refreshworld") || cmd.equals("rw")) {
			refreshWorldAction();
		} else if (cmd.equals("style") || cmd.equals("s")) {
			styleAction(arg);
		} else if (cmd.equals(">")) {
			serverRequestAction(arg);
		} else if (cmd.equals("quit") || cmd.equals("q")) {
			System.exit(0);
		}
	}

	private void connectMockAction() {
		client.initConnectionMock();
		// The mock path refreshes without checking isConnected.
		refreshWorldAction();
		refreshCreaturesAction();
	}
	
	private void connectHostAction(String host, int port) {
		client.initConnection(host, port);
		// The initial refreshes run only if the connection came up; initConnection reports its
		// failures itself instead of throwing.
		if(client.isConnected())
		{
			refreshWorldAction();
			refreshCreaturesAction();
		}
	}

	private void refreshCreaturesAction() {
		Log.getInstance().log("dbg", "refreshCreaturesAction");
		Creature[] creatures;
		try {
			// Worker.post runs readCreatures off the event thread while this call waits for the
			// result. An exception from the read is rethrown here and logged, which leaves the
			// viewer and the View menu as they were.
			creatures = (Creature[]) Worker.post(new Task() {
				@Override
				public Object run() throws Exception {
					return client.readCreatures();
				}
			});
			viewer.setCreatures(creatures);
			rebuildViewMenu(creatures);
		} catch (Exception e) {
			Log.getInstance().log("err", e.toString());
			e.printStackTrace();
		}
		Log.getInstance().log("autorefresh " + autorefreshItem.isSelected() + " " + client.isConnected());
		// For autorefresh, the next refresh is queued with invokeLater instead of called directly.
		// This call therefore returns, and other events run between refreshes. The loop stops once
		// the box is unchecked or the client reports it is disconnected.
		if (autorefreshItem.isSelected() && client.isConnected())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
		      public void run()
		      {
					refreshCreaturesAction();
		      }
			});
				
		}
			
	}

	private void refreshWorldAction() {
		Log.getInstance().log("dbg", "refreshWorldAction");
		World world;
		try {
			// Same pattern as the creature refresh but without the repeat: a failed read keeps the
			// current world in the viewer.
			world = (World) Worker.post(new Task() {
				@Override
				public Object run() throws Exception {
					return client.readWorld();
				}
			});
			viewer.setWorld(world);
		} catch (Exception e) {
			Log.getInstance().log("err", e.toString());
			e.printStackTrace();
		}

	}

	private void styleAction(String arg) {
		Log.getInstance().log("dbg", "SetStyle " + arg);
		viewer.setStyle(arg);
	}

	private void viewCreatureAction(String arg) {
		// Both default to -1, the pair the World menu entry sends; a missing or non-numeric
		// argument leaves the default, e.g. 'viewcreature 2' gives group 2 and index -1.
		int group = -1;
		int index = -1;
		try {
			String[] args = arg.split(" ");
			if (args.length > 0)
				group = Integer.parseInt(args[0]);
			if (args.length > 1)
				index = Integer.parseInt(args[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		viewer.setView(group, index);
	}

	/**
	 * arg is final so the anonymous Task can use it; the response lines are logged by Client.send
	 * inside the task.
	 */
	private void serverRequestAction(final String arg) {
		Log.getInstance().log("dbg", "rerverRequestAction \"" + arg + "\"");
		try {
			Worker.post(new Task() {
				@Override
				public Object run() throws Exception {
					client.send(arg);
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.getInstance().log("dbg", "rerverRequestAction finished \"" + arg + "\"");
	}

	public static void main(String[] args) {
		new App();
	}

}
