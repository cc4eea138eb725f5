package it.jalrinex.ijoint;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class iJointGame implements ApplicationListener {
	
	AudioRecorder recorder;
	AudioDevice device;
	/**
	 * True from pause to resume. The thread uses recorder and device only while it holds this game's
	 * lock and pausado is false; pause releases them under the same lock, so it waits for the block
	 * being read or played.
	 */
	volatile boolean pausado = false;
	Thread hebra;	// la hebra de segundo plano que repite la voz
	
	short[] samples = new short[1024]; 	// bloque de muestras PCM de 16 bits leído del micro
	/**
	 * Holds 100 blocks of 1024 samples, 102400 in all. At 32000 Hz that is 3.2 seconds of voice.
	 */
	short[] onda = new short [1024*100]; 
	int contador = 0;
	/**
	 * Half the length of onda. It is filled with every second sample, so played back it sounds
	 * twice as fast.
	 */
	short[] ondax2 = new short [1024*50]; // para duplicar la velocidad
	
	
	//  en segundo plano se está capturando la voz 
	//  almaceno una cantidad de voz que paso a sonadores...

	@Override
	public void create () {  //instancio todos mis objetos, los creo, los inicializo
			
		// The rate here differs from the recorder rate below. That is what changes the speed and
		// pitch of playback.
		device = Gdx.audio.newAudioDevice(48000,  // sampling rate
				   true );      // true: mono, false:stereo (2 canales)
		recorder = Gdx.audio.newAudioRecorder( 32000, true);
		// inicio mi hebra de segundo plano

		hebra = new Thread( 
				new Runnable() {
					
					@Override
					public void run() {
						while (true) 
						{
							synchronized (iJointGame.this) {
								try {
									while (pausado) iJointGame.this.wait();  // resume la despierta
								} catch (InterruptedException e) {
									return;  // dispose la termina
								}
								recorder.read(samples, 0, samples.length );   // recorder aquí es.. el micro
																	    // ya he dicho 1024 de tamaño
								// -----------------------------------------------------------------------------------
							
								for (int i=0;i<samples.length;i++) {
									// Block contador goes to positions contador*1024 up to
									// contador*1024+1023. This stays inside onda only because contador
									// goes back to 0 when it reaches 100.
									onda[contador*samples.length+i]=samples[i]; // copio el bloque en su posición dentro de onda
								}
								// rodaja de voz que me guardo en el array 'onda'
								//---------------------------------------------------------------------------------
								contador = contador+1;
								if (contador == 100) {
									for (int i=0;i<ondax2.length;i++) {
										// The largest index read is 2*51199 = 102398, which is still
										// inside onda.
										ondax2[i] = onda[i*2];
									}
									for(int i=0;i<ondax2.length;i++) {
									
									}
									// Plays at 48000 Hz what was recorded at 32000 Hz, so 3.2 s of
									// voice lasts about 2.13 s. This runs on the same thread, so
									// nothing is read from the micro during playback.
									device.writeSamples(onda,0,onda.length);
									contador =0;
								}
							}
						}
					}
				}
				);
		// reutilizar siempre ese código (cambiando onda por ondax2 para duplicar la velocidad
		// el segundo que ponga la voz al doble de velocidad.
		
		hebra.setDaemon(true);
		hebra.start();
		
		// ------------------------------------------------------------------------------------
		
		camera = new OrthographicCamera(); //crearé una camara.
		camera.setToOrtho(false,800,480);  // Mis especificaciones Cámara anchura=800;altura=480
		
		batch = new SpriteBatch();  // inicio el dibujador.
		
		readySound = Gdx.audio.newSound( Gdx.files.internal("data/gol.mp3"));
		//                    los recursos están en la carpeta "data" de assets
		
		// CASCOLOCA	
		cigarroImagen = new Texture (Gdx.files.internal("data/curro.png"));
//load image into texture from internal storage data folder
		
		cigarro = new Rectangle();  // los rectángulos marcan posición y tamaño en escena
		cigarro.x = 200;
		cigarro.y = 200;
		cigarro.width =400;
		cigarro.height = 48;
		
		
		naranjitoImagen = new Texture (Gdx.files.internal("data/bulb-naranja.png"));
		naranjito = new Rectangle();
		naranjito.x = 200;
		naranjito.y = 100;
		naranjito.width =302;
		naranjito.height = 256;
		
		curroImagen = new Texture (Gdx.files.internal("data/curro.png"));
		curro = new Rectangle();
		curro.x = 200;
		curro.y = 100;
		curro.width =302;
		curro.height = 256;
		
		kobiImagen = new Texture (Gdx.files.internal("data/kobi.png"));
		kobi = new Rectangle();
		kobi.x = 200;
		kobi.y = 100;
		kobi.width =302;
		kobi.height = 256;
		
		
		// CASCABITS
		cannabitsImage = new Texture (Gdx.files.internal("data/hash.png"));
		//load image into texture from internal storage data folder
		
		//  creo un array de cannabits... 
		cannabitsArray = new Array<Rectangle>();
		apareceCannabits();
		
		font = new BitmapFont(Gdx.files.internal("data/chiller.fnt"),
                Gdx.files.internal("data/chiller.png"), false);
		// Measured once, for the first text only. It is not measured again when textToDisplay
		// changes.
		textWidth = font.getBounds(textToDisplay).width;
		textHeight = font.getBounds(textToDisplay).height;
		
		
	}
	
	/**
	 * Each call adds a new rectangle and points the cannabits field at it, so touch only moves the
	 * last one added.
	 */
	private void apareceCannabits() {

		cannabits = new Rectangle();
		cannabits.x = 100;
		cannabits.y = 100;
		cannabits.width =64;
		cannabits.height = 128;

		cannabitsArray.add(cannabits);
		
	}
	
	@Override
	public void dispose () { // libera los recursos: libera memoria
		hebra.interrupt();	// pause, llamado antes que dispose, la dejó esperando
		batch.dispose();
		cigarroImagen.dispose();
		naranjitoImagen.dispose();
		curroImagen.dispose();
		kobiImagen.dispose();
		cannabitsImage.dispose();
		font.dispose();
		readySound.dispose();
	}

	@Override
	public void render () {  // método principal de la lógica del juego en sí
						     // reacción ante los cambios entre ellos
							// bucle de juego.
		
		
		Gdx.gl.glClearColor(1, 1, 1, 1); // color de fondo
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		
		batch.draw(naranjitoImagen, naranjito.x, naranjito.y);
		font.setColor(0,0,0,1);	// negro (0,0,0)
								// y sin transparencia... 0 es transparencia 1 opacidad total
		font.draw(batch,textToDisplay,naranjito.x-20,naranjito.y);
		
		
	
		for (Rectangle cannabits: cannabitsArray) {
				batch.draw(cannabitsImage, cannabits.x, cannabits.y);
			}
		
		if (ayudantes) {
			batch.draw(curroImagen, naranjito.x+200, naranjito.y-50);
			batch.draw(kobiImagen, naranjito.x-200, naranjito.y);
		}
		batch.end();
			
		if (Gdx.input.isTouched()) {  // arrastro el cannabits con el dedo
			Vector3 touchPos = new Vector3();
			touchPos.set(Gdx.input.getX(), Gdx.input.getY(), 0);
			// Turns screen coordinates, with y pointing down, into the 800x480 world of the
			// camera.
			camera.unproject(touchPos);
			// Moves the rectangle held in the field. The field still points to it after it has
			// been removed from the array.
			this.cannabits.x = touchPos.x-20;
			this.cannabits.y = touchPos.y+5;
		}
		
		Iterator<Rectangle> iter = cannabitsArray.iterator();
		 while(iter.hasNext()) {
			Rectangle cannabits = iter.next();
			// The whole 64x128 box must fit inside naranjito, 302x256 at (200,100). So x must be
			// 200..438 and y must be 100..228.
			if (naranjito.contains(cannabits)) {
				readySound.play();
				// Removing through the iterator lets the loop keep going without skipping an
				// element.
				iter.remove();
				textToDisplay = "Si algo puede ir mal, sale mal. --> Ley de Murphy.";
				ayudantes = true;
			}
		 }
		
		
		
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
		// The thread waits for resume before its next block, and resume fills the device and recorder
		// fields with new objects.
		pausado = true;
		synchronized (this) {
			device.dispose();
			recorder.dispose();
		}
	}

	@Override
	public synchronized void resume() {
		device = Gdx.audio.newAudioDevice(48000,  // sampling rate
				   true );      // true: mono, false:stereo (2 canales)
		recorder = Gdx.audio.newAudioRecorder( 32000, true);
		pausado = false;
		notifyAll();	// despierta la hebra
	}

	// --------------------------------------------------------------------------
	
	Sound readySound;
	Music robotMusic;
	
	Texture cigarroImagen;
	Rectangle cigarro;	
	
	Texture naranjitoImagen;
	Rectangle naranjito;
	
	Texture curroImagen;
	Rectangle curro;
	
	Texture kobiImagen;
	Rectangle kobi;

	Texture cannabitsImage;
	Array<Rectangle> cannabitsArray;
	Rectangle cannabits;
	
	
	BitmapFont font;
	float textWidth;
	float textHeight;
	String textToDisplay = "Naranjitor repite lo que digas";
	
	
	OrthographicCamera camera;	// cámara ortográfica.. plana 2D

	SpriteBatch batch; 	// dibuja imágenes 2D y textos en pantalla

	boolean ayudantes = false;
	String[] leyesDeMurphy = new String[] {
			"Las cosas se echan a perder en proporci\u00f3n directa a su valor." +
				" -- Constante de Murphy." ,
			"Si algo puede ir mal, ir\u00e1 mal." +
				" -- Ley de Murphy. ",
			"Nada es tan f\u00e1cil como parece." +
				" -- Primer Corolario de Murphy. ",
	        "Si quieres perder mucho con asuntos que van mal, ten todo el cuidado posible.\t" +
				"-- Comentario de Hill." };

}
