package it.jalrinex.ijoint;

import static org.junit.Assert.*;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.*;
import org.junit.*;

/** Hosts the game in LwjglApplication as Main does. The machine's microphone, speakers and touch are
 * doubles of Gdx.audio and Gdx.input, answered by {@link #invoke}. The microphone hears 100 blocks of
 * voice at once, then a block of silence every 32 ms. */
public class iJointGameTest implements InvocationHandler {
	final BlockingQueue<short[]> mic = new LinkedBlockingQueue<short[]>();
	final BlockingQueue<short[]> speaker = new LinkedBlockingQueue<short[]>();
	final List<String> log = new CopyOnWriteArrayList<String>();
	final Set<Object> released = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
	final short[] voice = new short[1024 * 100];
	final CompletableFuture<Object> crash = new CompletableFuture<Object>();
	volatile int[] touch;
	Thread glThread;

	final iJointGame game = new iJointGame() {
		@Override
		public void create () {
			glThread = Thread.currentThread();
			Gdx.audio = testDouble(Audio.class);
			Gdx.input = testDouble(Input.class);
			super.create();
		}
	};

	@BeforeClass
	public static void natives () {
		Assume.assumeTrue("LWJGL 2 and libGDX 1.5.5 ship their natives for x86 only",
			System.getProperty("os.arch").matches("x86|i386|amd64|x86_64"));
	}

	@Before
	public void start () throws Exception {
		for (int i = 0; i < voice.length; i++)
			voice[i] = (short)i;
		for (int i = 0; i < voice.length; i += 1024)
			mic.add(Arrays.copyOfRange(voice, i, i + 1024));
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.completeExceptionally(e));
		LwjglApplicationConfiguration.disableAudio = true;
		Gdx.gl = null; // else the backend calls the last test's GL before it has a display
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "iJoint";
		config.width = 800;
		config.height = 480;
		config.forceExit = false;
		new LwjglApplication(game, config);
		// Under Xvfb with no window manager the window never has focus, so the host pauses the game at
		// its first frame: resume it as the host does when the window gets focus.
		afterFrame(() -> {
			game.resume();
			return null;
		});
	}

	@After
	public void stop () throws InterruptedException {
		Gdx.app.exit();
		glThread.join(10000);
	}

	@Test
	public void startLoadsEveryAssetAndDrawsOnePiece () throws Exception {
		assertEquals(new Rectangle(100, 100, 64, 128), afterFrame(() -> game.cannabitsArray.first()));
		assertEquals(1, game.cannabitsArray.size);
		assertEquals("Naranjitor repite lo que digas", game.textToDisplay);
		assertEquals("[Audio.newAudioDevice[48000, true], Audio.newAudioRecorder[32000, true], Audio.newSound[data/gol.mp3]]",
			log.subList(0, 3).toString());
	}

	@Test
	public void thePieceFollowsTheTouchAndIsTakenOnlyWhollyInsideNaranjito () throws Exception {
		touch = new int[] {200, 299}; // world (200,180): the piece overlaps naranjito's left edge
		assertEquals(new Rectangle(180, 185, 64, 128), afterFrame(() -> game.cannabitsArray.first()));
		assertFalse(game.ayudantes);
		touch = new int[] {320, 334}; // world (320,145): the piece lies inside naranjito
		assertEquals(0, (int)afterFrame(() -> game.cannabitsArray.size));
		assertEquals(new Rectangle(300, 150, 64, 128), game.cannabits);
		assertEquals("Si algo puede ir mal, sale mal. --> Ley de Murphy.", game.textToDisplay);
		assertTrue(game.ayudantes);
		assertTrue(log.contains("Sound.play"));
	}

	@Test
	public void oneHundredBlocksOfVoiceArePlayedBackInOrderAndHalved () throws Exception {
		assertArrayEquals(voice, speaker.poll(10, TimeUnit.SECONDS));
		for (int i = 0; i < game.ondax2.length; i++)
			assertEquals(voice[i * 2], game.ondax2[i]);
	}

	@Test
	public void pauseReleasesTheDeviceAndRecorderAndResumeMakesNewOnes () throws Exception {
		assertEquals("[AudioDevice.dispose, AudioRecorder.dispose]", afterFrame(() -> {
			log.clear();
			game.pause();
			speaker.clear();
			return log.toString();
		}));
		Thread.sleep(100); // the echo thread would read the released recorder meanwhile, and the double throws
		assertEquals("[Audio.newAudioDevice[48000, true], Audio.newAudioRecorder[32000, true]]", afterFrame(() -> {
			log.clear();
			game.resume();
			return log.toString();
		}));
		assertNotNull(speaker.poll(10, TimeUnit.SECONDS)); // the echo goes on through the new device
	}

	@Test
	public void disposeFreesTheBatchAndTextures () throws Exception {
		afterFrame(() -> null);
		stop();
		for (Texture texture : new Texture[] {game.cigarroImagen, game.naranjitoImagen, game.curroImagen, game.kobiImagen,
			game.cannabitsImage, game.font.getRegion().getTexture()})
			assertEquals(0, texture.getTextureObjectHandle());
		assertTrue(log.contains("Sound.dispose"));
		game.hebra.join(1000);
		assertFalse("the echo thread ends", game.hebra.isAlive());
		// The batch's mesh is the only one the game makes: no application may keep a managed mesh.
		assertFalse(Mesh.getManagedStatus(), Mesh.getManagedStatus().matches(".*[1-9].*"));
	}

	/** Runs job on the game's thread once a frame has been rendered; throws what the game's threads threw. */
	@SuppressWarnings("unchecked")
	<T> T afterFrame (Callable<T> job) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<T>();
		Gdx.app.postRunnable(() -> Gdx.app.postRunnable(() -> {
			try {
				result.complete(job.call());
			} catch (Exception e) {
				result.completeExceptionally(e);
			}
		}));
		return (T)CompletableFuture.anyOf(result, crash).get(10, TimeUnit.SECONDS);
	}

	<T> T testDouble (Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, this));
	}

	@Override
	public Object invoke (Object proxy, Method method, Object[] args) throws InterruptedException {
		if (method.getName().equals("dispose"))
			released.add(proxy);
		else if (released.contains(proxy))
			throw new IllegalStateException(method.getName() + " after dispose");
		switch (method.getName()) {
		case "isTouched":
			return touch != null;
		case "getX":
			return touch[0];
		case "getY":
			return touch[1];
		case "read":
			short[] block = mic.poll(32, TimeUnit.MILLISECONDS);
			if (released.contains(proxy)) throw new IllegalStateException("dispose during read");
			System.arraycopy(block == null ? new short[1024] : block, 0, args[0], (Integer)args[1], (Integer)args[2]);
			return null;
		case "writeSamples":
			int offset = (Integer)args[1];
			speaker.add(Arrays.copyOfRange((short[])args[0], offset, offset + (Integer)args[2]));
			return null;
		}
		log.add(proxy.getClass().getInterfaces()[0].getSimpleName() + "." + method.getName()
			+ (args == null ? "" : Arrays.toString(args)));
		if (method.getReturnType() == long.class) return 0L;
		return method.getReturnType().isInterface() ? testDouble(method.getReturnType()) : null;
	}
}
