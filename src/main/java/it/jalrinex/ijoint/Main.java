/*
 * Launches iJointGame in an 800 by 480 LWJGL desktop window titled iJoint.
 */
package it.jalrinex.ijoint;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;

public class Main {
	public static void main (String[] args) {
		new LwjglApplication(new iJointGame(), "iJoint", 800, 480);
	}
}
