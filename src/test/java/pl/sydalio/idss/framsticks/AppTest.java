/*
 * Runs the whole Swing client as one App shared by all tests, steering it only through its command
 * line, menus and canvas. Each test then checks the renderer's state and the log lines that
 * ClientTest collects. Every UI step goes through onEdt, so it has finished on the event thread
 * before the next assertion runs. tearDown types disconnect and clears the log, so each test
 * starts from a disconnected App.
 */
package pl.sydalio.idss.framsticks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import pl.sydalio.idss.framsticks.Creature.ModelType;
import server.SimulationServer;

/**
 * Drives one App as a user does: lines typed into its command line, menu items clicked. Needs a
 * display (xvfb-run).
 */
public class AppTest {

	private static App app;
	private static Viewer viewer;
	private static Renderer renderer;
	private static JTextField inputLine;

	@BeforeClass
	public static void start() throws Exception {
		app = onEdt(App::new);
		// The viewer and its renderer are private fields, reached by reflection.
		viewer = (Viewer) field(app, "viewer");
		renderer = (Renderer) field(viewer, "renderer");
		// The command line is the component at PAGE_END of the App's BorderLayout.
		inputLine = (JTextField) ((BorderLayout) app.getContentPane().getLayout()).getLayoutComponent(BorderLayout.PAGE_END);
	}

	@After
	public void tearDown() throws Exception {
		// Disconnecting after each test stops a connection or test mode from carrying over into
		// the next test.
		type("disconnect");
		ClientTest.LOG.clear();
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Runs task on the Swing event thread and waits for it. The list carries the result out of the
	 * lambda. A checked exception is rethrown as RuntimeException, which invokeAndWait reports as
	 * an InvocationTargetException.
	 */
	private static <T> T onEdt(Callable<T> task) throws Exception {
		List<T> result = new ArrayList<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.add(task.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get(0);
	}

	private static void key(int keyCode) throws Exception {
		onEdt(() -> {
			// Calls each key listener directly instead of posting the event, so the command has
			// been handled by the time onEdt returns.
			for (KeyListener listener : inputLine.getKeyListeners())
				listener.keyPressed(new KeyEvent(inputLine, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
	}

	private static void type(String command) throws Exception {
		onEdt(() -> {
			inputLine.setText(command);
			return null;
		});
		key(KeyEvent.VK_ENTER);
	}

	private static JMenuItem item(String menu, String name) {
		for (int i = 0; i < app.getJMenuBar().getMenuCount(); i++) {
			JMenu m = app.getJMenuBar().getMenu(i);
			// The inner loop runs only for the menu whose text matches. A missing item throws
			// AssertionError, so the test fails and names the item.
			for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++)
				if (m.getItem(j).getText().equals(name))
					return m.getItem(j);
		}
		throw new AssertionError("no menu item " + menu + " > " + name);
	}

	private static void click(String menu, String name) throws Exception {
		onEdt(() -> {
			item(menu, name).doClick();
			return null;
		});
	}

	private static List<String> viewMenu() {
		List<String> names = new ArrayList<String>();
		// Index 3 is View, by the menu order that startOpensTheConsoleAndTheSpinningView asserts.
		JMenu view = app.getJMenuBar().getMenu(3);
		for (int i = 0; i < view.getItemCount(); i++)
			names.add(view.getItem(i).getText());
		return names;
	}

	/**
	 * Counts exact matches under the LOG lock, so a count taken before a step can be compared with
	 * one taken after.
	 */
	private static int logCount(String line) {
		synchronized (ClientTest.LOG) {
			int n = 0;
			for (String l : ClientTest.LOG)
				n += l.equals(line) ? 1 : 0;
			return n;
		}
	}

	@Test
	public void startOpensTheConsoleAndTheSpinningView() throws Exception {
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < app.getJMenuBar().getMenuCount(); i++)
			menus.add(app.getJMenuBar().getMenu(i).getText());
		assertEquals(List.of("Server", "Simulation", "Style", "View", "Options"), menus);
		assertTrue(app.isVisible() && viewer.isVisible());
		// With no input the view turns by itself, so the angle has grown after half a second.
		float rotation = renderer.getRotation();
		Thread.sleep(500);
		assertTrue(renderer.getRotation() > rotation);
	}

	@Test
	public void testModeDrawsTheMockWorldAndListsItsCreatures() throws Exception {
		click("Server", "Test mode");
		// Test mode lists the world plus one entry per mock creature; the mock's "wrldbnd:1"
		// becomes boundaries 1.
		assertEquals(List.of("World", "Creature /0/0/", "Creature /0/1/"), viewMenu());
		assertEquals(1, renderer.getWorld().getBoundaries());
		assertEquals(2, renderer.getCreatures().length);
	}

	@Test
	public void connectRunsTheSimulationMenusAndDisconnectClears() throws Exception {
		// The scene gives a stopped simulator, a one-triangle world with boundaries 0, and
		// creature 5 with one point and no joints.
		SimulationServer server = ClientTest.startServer("file /simulator", "running:0", "eof",
				"file /simulator/world", "wrldbnd:0", "faces:~", "p", "0 0 0", "1 0 0", "0 1 0", "f", "0 1 2", "~", "eof",
				"file " + ClientTest.CREATURES + "5/parts", "x:0", "y:0", "z:0", "eof",
				"file " + ClientTest.CREATURES + "5/mechparts", "x:0", "y:0", "z:0", "eof",
				"file " + ClientTest.CREATURES + "5/joints", "eof");
		try {
			// c connects just as connect does; afterwards the View menu names creature 5 as /0/5/.
			type("c 127.0.0.1 " + server.getPort());
			assertEquals(List.of("World", "Creature /0/5/"), viewMenu());
			assertEquals(0, renderer.getWorld().getBoundaries());

			// Init must add exactly one "<<< ok" line, so the count is taken just before the
			// click.
			int oks = logCount("<<< ok");
			click("Simulation", "Init");
			assertEquals(oks + 1, logCount("<<< ok"));
			click("Simulation", "Start");
			type("> get /simulator running");
			assertTrue(ClientTest.logged("<<< running:1"));
			click("Simulation", "Stop");
			type("> get /simulator running");
			assertTrue(ClientTest.logged("<<< running:0"));
			// A ">" line sends the rest of the line as a raw request; the server's error reaches
			// the log together with the exception class.
			type("> bogus");
			assertTrue(ClientTest.logged("err pl.sydalio.idss.framsticks.CommunicationErrorException: unknown request: bogus"));

			type("disconnect");
			assertNull(renderer.getWorld());
			assertNull(renderer.getCreatures());
			// With the connection gone, rc only warns, and the View menu falls back to World
			// alone.
			type("rc");
			assertTrue(ClientTest.logged("wrn Sending request failed. You are not connected!"));
			assertEquals(List.of("World"), viewMenu());
		} finally {
			server.close();
		}
	}

	@Test
	public void badPortFallsBackTo9009AndUnreachableHostLoadsNothing() throws Exception {
		type("connect 127.0.0.1 notaport");
		assertTrue(ClientTest.logged("err Invalid port, setting default value 9009"));
		assertTrue(ClientTest.logged("dbg Connecting to 127.0.0.1:9009"));
		// Binding port 0 and closing at once gives a port with nothing listening, so the connect
		// fails and no world refresh runs.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		type("connect 127.0.0.1 " + closed.getLocalPort());
		assertNull(renderer.getWorld());
		assertFalse(ClientTest.logged("dbg refreshWorldAction"));
	}

	@Test
	public void styleAndViewCommands() throws Exception {
		type("connect mock");
		// A bad name keeps the stone style in place; basic is set again at the end so later tests
		// start from it.
		type("style stone");
		Style stone = renderer.getStyle();
		assertTrue(stone instanceof StoneStyle);
		type("s nosuch");
		assertTrue(ClientTest.logged("wrn Style not found"));
		assertTrue(ClientTest.logged("dbg fur"));
		assertSame(stone, renderer.getStyle());
		type("style basic");

		// viewcreature 0 1 shows only creature 1 as Parts; View > World brings back all the
		// creatures as MechParts.
		type("viewcreature 0 1");
		assertEquals(1, renderer.getCreatures()[0].getIndex());
		assertEquals(ModelType.Parts, renderer.getModelType());
		click("View", "World");
		assertEquals(2, renderer.getCreatures().length);
		assertEquals(ModelType.MechParts, renderer.getModelType());
	}

	@Test
	public void autorefreshRepeatsWhileChecked() throws Exception {
		type("connect mock");
		// Autorefresh repeats creature reads, more than three in half a second. Unchecking it in
		// finally stops the reads even when the check fails.
		click("Options", "Autorefresh");
		try {
			Thread.sleep(500);
			assertTrue(logCount("dbg refreshCreaturesAction") > 3);
		} finally {
			click("Options", "Autorefresh");
		}
		// After a pause to settle, the count must stay the same over the next 300 ms.
		Thread.sleep(200);
		int count = logCount("dbg refreshCreaturesAction");
		Thread.sleep(300);
		assertEquals(count, logCount("dbg refreshCreaturesAction"));
	}

	@Test
	public void loggingOffSilencesTheLog() throws Exception {
		// The first click turns logging off; the log is cleared after it, so only the command's
		// messages count.
		click("Options", "Logging");
		ClientTest.LOG.clear();
		try {
			type("style nosuch");
			assertTrue(ClientTest.LOG.isEmpty());
		} finally {
			click("Options", "Logging");
		}
		type("style nosuch");
		assertTrue(ClientTest.logged("wrn Style not found"));
	}

	@Test
	public void commandLineClearsAfterEnterAndWalksTheHistory() throws Exception {
		type("rw");
		type("style basic");
		assertEquals("", inputLine.getText());
		// Up steps back through entered lines and down steps forward; going past the newest line
		// leaves the field empty.
		key(KeyEvent.VK_UP);
		key(KeyEvent.VK_UP);
		assertEquals("rw", inputLine.getText());
		key(KeyEvent.VK_DOWN);
		assertEquals("style basic", inputLine.getText());
		key(KeyEvent.VK_DOWN);
		assertEquals("", inputLine.getText());
	}

	@Test
	public void dragTurnsTheViewAndHoldsTheSpin() throws Exception {
		Component canvas = viewer.getContentPane().getComponent(0);
		onEdt(() -> {
			// Holding button 1 stops the automatic spin, so the step reads 0 while the button is
			// down.
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 10, 10, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		float start = renderer.getRotation();
		assertEquals(0, renderer.getRotationStep(), 0);
		onEdt(() -> {
			// A drag of half the viewer's width turns the view by 90 degrees, within 1; the
			// release restores AUTO_ROTATION_STEP.
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 10 + viewer.getWidth() / 2, 10, 0, false));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, 10 + viewer.getWidth() / 2, 10, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		assertEquals(start + 90, renderer.getRotation(), 1);
		assertEquals(Renderer.AUTO_ROTATION_STEP, renderer.getRotationStep(), 0);
	}

	@SuppressWarnings("removal")
	@Test
	public void quitEndsTheProgram() throws Exception {
		List<Integer> status = new ArrayList<Integer>();
		// The manager allows every permission except exit, which it records and refuses. Removing
		// it in finally lets the JVM exit normally later.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status.add(code);
				throw new SecurityException("exit");
			}
		});
		try {
			type("q");
		} catch (Exception e) {
			// the blocked exit comes back as the command's exception
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(List.of(0), status);
	}
}
