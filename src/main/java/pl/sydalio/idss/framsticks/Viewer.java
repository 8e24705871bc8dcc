/*
 * Swing window hosting a GL canvas whose listener is a Renderer. It keeps a map of named styles
 * for switching how creatures look. setView narrows the renderer to one creature found by group
 * and index, or widens it back to the full list. Mouse handling gives drag rotation: a press stops
 * auto-rotation and records the start point and angle, a drag sets the angle from horizontal
 * movement, and a release restores the automatic step.
 */
package pl.sydalio.idss.framsticks;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;

import javax.media.opengl.GLCanvas;
import javax.swing.JFrame;

import pl.sydalio.idss.framsticks.Creature.ModelType;

public class Viewer extends JFrame implements MouseListener, MouseMotionListener {
	static final long serialVersionUID = 1L;
	private Renderer renderer;
	private HashMap<String, Style> styles;
	/**
	 * Full list kept here so setView can restore it after showing a single creature.
	 */
	private Creature[] creatures;
	private int clickX;
	private int clickY;
	private float clickRot;

	public Viewer() {
		super("Framsticks - Client3D");
		init();
	}

	private void init() {
		styles = new HashMap<String, Style>();
		
		JFrame.setDefaultLookAndFeelDecorated(true);
		setSize(500, 500);
		setLocationRelativeTo(null);
		// After centring on screen, shifts the window left by 255 pixels.
		setLocation(getX() - 500 / 2 - 5, getY());

		createCanvas();

		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setVisible(true);
	}

	private void createCanvas() {
		GLCanvas glcanvas = new GLCanvas();
		renderer = new Renderer();
		// Replaced by the map's "basic" instance when setStyle runs at the end of this method.
		renderer.setStyle(new BasicStyle());
		
		glcanvas.addGLEventListener(renderer);

		glcanvas.addMouseListener(this);
		glcanvas.addMouseMotionListener(this);

		getContentPane().add(glcanvas);
		
		styles.put("basic", new BasicStyle());
		styles.put("fur", new FurStyle());
		styles.put("stone", new StoneStyle());
		
		// Needs the map filled above; an unknown name only logs and keeps the current style.
		setStyle("basic");
	}

	public void setCreatures(Creature[] creatures) {
		this.creatures = creatures;
		renderer.setCreatures(creatures);
	}
	
	public void setWorld(World world) {
		renderer.setWorld(world);
	}
	
	public void setStyle(String style) {
		if(styles.containsKey(style)) {
			renderer.setStyle(styles.get(style));
		}
		else {
			Log.getInstance().log("wrn", "Style not found");
			Log.getInstance().log("dbg", "Available styles:");
			for(String str : styles.keySet())
				Log.getInstance().log("dbg", str);
		}
	}
	
	public void setView(int group, int index) {
		if(creatures == null)
			return;
		
		// -1 in either argument means show every creature in mech view.
		if(group == -1 || index == -1) {
			renderer.setCreatures(creatures);
			renderer.setModelType(ModelType.MechParts);
			return;
		}

		Creature creature = null;
		for (Creature c : creatures)
			if (c.getGroup() == group && c.getIndex() == index) {
				creature = c;
				break;
			}

		// A pair that matches no creature falls back to the full list, so the view is never left
		// empty.
		if(creature != null) {
			renderer.setCreatures(new Creature[] { creature });
			renderer.setModelType(ModelType.Parts);
		} else {
			renderer.setCreatures(creatures);
			renderer.setModelType(ModelType.MechParts);
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// A step of 0 stops display from advancing rotation while dragging, so the drag alone sets
		// the angle.
		renderer.setRotationStep(0);
		Log.getInstance().log("dbg", "Mouse Down");
		clickX = e.getX();
		clickY = e.getY();
		clickRot = renderer.getRotation();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		renderer.setRotationStep(Renderer.AUTO_ROTATION_STEP);
		Log.getInstance().log("dbg", "Mouse Up");
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Horizontal offset from the press point as a fraction of the window width; a full width
		// of drag turns the scene 180°. On a 500-pixel window, 250 pixels gives 0.5, so 90°.
		float deltaX = (float) (e.getX() - clickX) / this.getWidth();
		renderer.setRotation(clickRot + 180.0f * deltaX);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}
}
