/*
 * Runs a 2D scene as a root group of layer groups, drawn on paint, plus a list of timelines that
 * each update advances and drops once finished. The frame step is scaled by timeScale before
 * sprites and timelines see it. Mutating calls and the timeline pass lock the scene; reset leaves
 * a single fresh main layer at index 0.
 */
package tbs.scene;

import javax.microedition.lcdui.Graphics;

import jg.math.FixedPoint;
import jg.util.ArrayList;

import tbs.ext.animatable.timeline.Timeline;
import tbs.ext.animatable.timeline.TimelineEvent;
import tbs.ext.sprite.Group;
import tbs.ext.sprite.Sprite;

public class Scene2D extends Scene {

	/**
	 * Root group whose getScene returns this scene.
	 */
	private final Group layers = new Group() {

		final Scene2D outerScene = Scene2D.this;

		public Scene getScene() {
			return outerScene;
		}
	};

	private ArrayList timelines;

	// Fixed-point speed factor; 65536 means normal speed.
	public int timeScale = 65536;

	public Scene2D() {
		reset();
	}

	private void reset() {
		timelines = new ArrayList();
		layers.removeAll();
		// Recreates layer 0, which getMainLayer and add rely on.
		addLayer(new Group());
	}

	public synchronized void addTimeline(final Timeline t) {
		// Duplicates are ignored, so a timeline advances once per frame.
		if (!timelines.contains(t)) {
			timelines.add(t);
		}
	}

	public synchronized void addEvent(final TimelineEvent e) {
		final Timeline t = new Timeline();
		t.add(e);
		addTimeline(t);
	}

	public synchronized Group getMainLayer() {
		return (Group) layers.get(0);
	}

	public synchronized void addLayer(final Group g) {
		layers.add(g);
	}

	public synchronized void add(final Sprite s) {
		getMainLayer().add(s);
	}

	private boolean unloading = false;

	public synchronized void unload() {
		unloading = true;
		for (int i = 0; i < timelines.size(); i++) {
			((Timeline) timelines.get(i)).notifyChildren();
		}
		unloading = false;
		reset();
	}

	public void updateScene(int step) {
		if (timeScale != 65536) {
			// For example, timeScale 32768 turns a step of 20 into 10.
			step = FixedPoint.toInt(FixedPoint.multiply(timeScale, FixedPoint.toFixed(step)));
		}
		layers.update(step);
		synchronized (this) {
			for (int i = 0; i < timelines.size(); i++) {
				((Timeline) timelines.get(i)).update(step);
			}
			for (int i = 0; i < timelines.size(); i++) {
				if (((Timeline) timelines.get(i)).isFinished()) {
					timelines.remove(i);
					// Steps back so the element shifted into index i is checked next.
					i--;
				}
			}
		}
	}

	public void update(final int step) {
		updateScene(step);
	}

	public void paint(final Graphics g) {
		layers.draw(g);
	}
}
