/*
 * Overlays 3D planet models and a video on webcam frames wherever printed AR markers are detected.
 * setup opens QuickTime, the camera and a multi-marker tracker with eleven patterns, then loads
 * ten 3DS models, a looping Theora movie and an mp3. Each draw frame paints the camera image, then
 * for every detected marker applies that marker's transform, calls the drawing method chosen by
 * the marker's index, and ends the transform. The single-planet methods share the Rot field, ss
 * keeps its own orbit and spin angles that grow every frame, and video starts the music once,
 * guarded by interruptor.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import jp.nyatla.nyar4psg.NyARMultiBoard;

import mri.V3dsScene;

import pogg.TheoraMovie;

import processing.core.PApplet;
import processing.core.PFont;
import processing.opengl.PGraphicsOpenGL;
import processing.video.Capture;

import quicktime.QTException;
import quicktime.QTSession;

public class sistemasolar extends PApplet {

	//musica y fuentes 
	Minim minim1;
	AudioPlayer musica;
	TheoraMovie myMovie;
	Capture cam;
	/**
	 * Its markers array follows the order of camaraMarkers, so a marker's index decides what draw
	 * renders on it.
	 */
	NyARMultiBoard nya;
	PFont font;

	// OBJETOS 3D
	V3dsScene sol,mercurio,venus,tierra,marte,jupiter,saturno,urano,neptuno,luna;

	//inicio posicion planetas
	float angSol, angMercurio, angVenus, angTierra, angMarte, angJupiter, angSaturno, angUrano, angNeptuno, angLuna;
	//angulo de rotacion propia de los planetas
	float angRotSol, angRotMercurio, angRotVenus, angRotTierra, angRotMarte, angRotJupiter, angRotSaturno, angRotUrano, angRotNeptuno, angRotLuna;
	//angulo de rotacion de los planetas en su marker individual
	float Rot;


// se utiliza para que solo una vez se reproduzca la musica
	int interruptor = 0 ;

	//**************************************************************************************************************************
	public void settings() {
		// mac: controlar que el size coincida con las dimensiones de tu webcam!
		size(640, 480, OPENGL);
	}

	public void setup() {
		
	//quicktime (captura de video)
	try {
			QTSession.open();
		} catch (QTException e) {
			// A failed QuickTime session only prints the stack trace; setup goes on and still
			// builds the Capture.
			e.printStackTrace();
		}
		cam = new Capture(this, width, height,24);
		// The position in this array is the index draw dispatches on: 0 gives ss(), 1 to 9 give
		// one planet each, and 10 ("marcadores/video") gives video().
		String[] camaraMarkers = { "marcadores/ss","marcadores/sol2",//0-1
				"marcadores/mercurio2","marcadores/venus2",//2-3
				"marcadores/tierra2","marcadores/marte2",//4-5
				"marcadores/jupiter2","marcadores/saturno2",//6-7
				"marcadores/urano2","marcadores/neptuno2"//8-9
				,"marcadores/video"//10
				};

		// One size per pattern; the eleven entries must line up with the eleven camaraMarkers.
		double[] markerSize = {80, 80,80,80,80,80,80,80,80,80,80};
		// creando un multitracker con todos los markers que queremos
		nya = new NyARMultiBoard(this, width, height, "camera_para.dat",
				camaraMarkers, markerSize);
		nya.gsThreshold = 110; // ajuste para que no detecte el negro
		// como borde (el numero depende de la luz
		// del ambiente)
		nya.cfThreshold = 0.4f; // ajuste para forzar a que no detecte
		// valores por debajo de 0.4

		// Carga de objetos 3d
		try{
			// cargando todos los modelos 3d
			sol = new V3dsScene(this, "planetas/sol.3ds");
			mercurio = new V3dsScene(this, "planetas/mercurio.3ds");
			venus = new V3dsScene(this, "planetas/venus.3ds");
			tierra = new V3dsScene(this, "planetas/tierra.3ds");
			marte = new V3dsScene(this, "planetas/marte.3ds");
			jupiter = new V3dsScene(this, "planetas/jupiter.3ds");
			saturno = new V3dsScene(this, "planetas/saturno.3ds");
			urano = new V3dsScene(this, "planetas/urano.3ds");
			neptuno = new V3dsScene(this, "planetas/neptuno.3ds");
			luna = new V3dsScene(this, "planetas/luna.3ds");

			//usar los materiales de los modelos
			sol.useMaterial(true);
			mercurio.useMaterial(true);
			venus.useMaterial(true);
			tierra.useMaterial(true);
			marte.useMaterial(true);
			jupiter.useMaterial(true);
			saturno.useMaterial(true);
			urano.useMaterial(true);
			neptuno.useMaterial(true);
			luna.useMaterial(true);
		}
		catch(Exception e){
			// Any exception while loading a model or setting its materials prints it and calls
			// exit(), so no frame runs with only some models loaded.
			println(e);
			exit();
		}

		myMovie = new TheoraMovie(this, "SistemaSolar2.ogg");
		myMovie.loop();

		//musica
		minim1 = new Minim(this);
		// The track is loaded here but not started; video() plays it the first time the video
		// marker is seen.
		musica = minim1.loadFile("SistemaSolar2.mp3",2048);
	}
	//**************************************************************************************************************************
	// int markerPos[][] son las coordenadas de las esquinas de cada marker
	public void drawMarkerPos(int[][] markerPos) {
		stroke(100, 0, 0);
		fill(100, 0, 0);
		for (int i = 0; i < 4; i++) { // un punto en cada esquina
			ellipse(markerPos[i][0], markerPos[i][1], 5.0f, 5.0f);
		}
		fill(0, 255, 0);
		for (int i = 0; i < 4; i++) { // coordenadas de cada esquina
			text(markerPos[i][0] + "," + markerPos[i][1], markerPos[i][0],
					markerPos[i][1]);
		}
		noStroke();
	}

	//**************************************************************************************************************************
	public void draw() {
		background(200);
		if (cam.available()) {
			// Without a new frame the previous camera image is drawn again.
			cam.read();
		}
	
		background(255);
		hint(DISABLE_DEPTH_TEST);//Esto es para evitar que la imagen bloquee los objetos 3d
		image(cam,0,0,width,height);
		// Depth testing is restored so the models drawn afterwards hide each other correctly.
		hint(ENABLE_DEPTH_TEST);
//**************************************************************************************************************************

		if (nya.detect(cam)) {

		hint(DISABLE_DEPTH_TEST);
		// Each detected marker adds another translate(60, 50, 70), so with three markers visible
		// the matrix has moved (180, 150, 210) before any transform is applied.
		for (int i = 0; i < nya.markers.length; i++) {
			if (nya.markers[i].detected){
				translate(60, 50, 70);
			}

		}
		hint(ENABLE_DEPTH_TEST);
	
			// beginTransform needs the OpenGL renderer, which is why settings() asks for OPENGL;
			// another renderer would make this cast fail.
			PGraphicsOpenGL g = (PGraphicsOpenGL) this.g;

			for (int i = 0; i < nya.markers.length; i++) {
				if (nya.markers[i].detected) { // cuando la camara detecta el
					// marker,
					// entonces:
					nya.markers[i].beginTransform(g); // aplica la transformacion
					// del marker detectado
					translate(20, -20, 0);	//Este translate es para traer las imagenes al frente
//**************************************************************************************************************************
					
					if (i == 0) {
						println("marker sistema solar");
						ss();
					}
					//sol
					else if (i == 1) {
						println("marker sol");
						sol();
					}
					//marker mercurio
					else if (i == 2) {
						println("marker mercurio");
						mercurio();
					}
			
					else if (i == 3) {
						println("marker Venus");
						venus();
					}
					//marker tierra
					else if (i == 4) {
						println("marker tierra");
						tierra();
					}
					//marker marte
					else if (i == 5) {
						println("marker marte");
						marte();
					}
					//marker jupiter
					else if (i == 6) {
						println("marker jupiter");
						jupiter();
					}
					//marker saturno
					else if (i == 7) {
						println("marker saturno");
						saturno();
					}
					//marker urano
					else if (i == 8) {
						println("marker urano");
						urano();
					}
					//marker neptuno
					else if (i == 9) {
						println("marker neptuno");
						neptuno();
					}
//**************************************************************************************************************************
					else if (i == 10) {
						println("marker video");
						video();

					}


					// Runs for every detected marker, including any index without a branch, so
					// each beginTransform is paired with an endTransform.
					nya.markers[i].endTransform();

				}
				//*********************************************************************************************
			}

		}
	
	
	}
	//**************************************************************************************************************************
	

	// sombra debajo del objeto
	public void sombra(int r){
		// The push/pop keeps the -50 z shift local; the disc of diameter r is drawn in the
		// caller's current scale, which is why callers draw it before scaling.
		pushMatrix();

		translate(0, 0, -50);
		fill(0, 50);
		ellipse(0, 0, r, r);

		popMatrix();
	}
//**************************************************************************************************************************
	public void video() {

		//musica 
		if (interruptor == 0){
			// interruptor flips to 1 here, so later frames showing the video marker don't restart
			// the track.
			musica.play();
			musica.loop(10);
			interruptor = 1;
		}

		// Shifts the frame by a quarter of the movie's width and height; rotateX(-PI) then flips y
		// and z so the image sits upright on the marker.
		translate(-(myMovie.width/4),myMovie.height/4,0);

		scale(0.7f);

		rotateX(-PI);

		// A frame is read on every call, so the movie only advances while this marker is visible.
		myMovie.read();

		image(myMovie, 0, 0);

	}

	//sol 
	public void sol() {
		translate(0, 0, 40);
		sombra(80);
		scale(1.0f);
		// Rot is shared by all nine single-planet methods, so with two planet markers visible it
		// grows by 0.02 per frame and each spins faster.
		rotateZ(Rot+=0.01f);
		rotateX(HALF_PI);
		sol.draw();
	
		// Undoes the tilt; the scale and spin stay on the matrix until endTransform in draw.
		rotateX(-HALF_PI);
	}


	//mercurio
	public void mercurio() {
		translate(0, 0, 50);
		sombra(80);
		// The shadow came before this scale, so its 80-unit disc keeps the same size whatever
		// factor a planet uses (30 here, 4 for jupiter).
		scale(30);
		rotateZ(Rot+=0.01f);
		rotateX(HALF_PI);
		mercurio.draw();
		rotateX(-HALF_PI);
	}

	//venus
	public void venus() {
		translate(0, 0, 50);
		sombra(80);
		scale(23);
		rotateZ(Rot+=0.01f);
		rotateX(HALF_PI);
		venus.draw();
		rotateX(-HALF_PI);
	}

	//tierra
	public void tierra() {
		translate(0, 0, 50);
		sombra(80);
		scale(23);
		rotateZ(Rot+=0.01f);
		rotateX(HALF_PI);
		tierra.draw();
		rotateX(-HALF_PI);
	}
	//marte
	public void marte() {
		translate(0, 0, 50);
		sombra(80);
		scale(30);
		rotateZ(Rot+=0.01f);
		rotateX(HALF_PI);
		marte.draw();
		rotateX(-HALF_PI);
	}

	//jupiter
	public void jupiter() {
		translate(0, 0, 50);
		sombra(100);
		scale(4);
		rotateZ(Rot+=0.01f);
		rotateX(HALF_PI);
		jupiter.draw();
		rotateX(-HALF_PI);
	}

	//saturno
	public void saturno() {
		translate(0, 0, 50);
		sombra(80);
		scale(4);
		rotateZ(Rot+=0.01f);
		rotateX(HALF_PI);
		saturno.draw();
		rotateX(-HALF_PI);
	}
	//urano
	public void urano() {
		translate(0, 0, 50);
		sombra(30);
		scale(5);
		rotateZ(Rot+=0.01f);
		rotateX(HALF_PI);
		urano.draw();
		rotateX(-HALF_PI);
	}
	//neptuno
	public void neptuno() {
		translate(0, 0, 50);
		sombra(80);
		scale(10);
		rotateZ(Rot+=0.01f);
		rotateX(HALF_PI);
		neptuno.draw();
		rotateX(-HALF_PI);
	}
//**************************************************************************************************************************
	public void ss(){
//SISTEMA SOLAR
		fill(0,50);
		// Shadow disc under the sun, drawn before the lift and scaling.
		ellipse(0,0,80,80);

		translate(0, 0, 50);


		rotateX(HALF_PI);
		scale(.75f);

		sol.draw();
		// 0.75 times 1.5 leaves a net scale of 1.125 for the rest of the system, so an orbit ring
		// of diameter 100 is drawn 112.5 units wide.
		scale(1.5f);
		rotateX(-HALF_PI);
		// The whole system is centred 7 units along x from the sun.
		translate(7,0,0);

		//ORBITA
		stroke(0,50);
		noFill();
		// Each ring's radius is half its diameter and matches a planet's translate distance: 100
		// for mercurio at 50, 160 for tierra at 80, 440 for neptuno at 220; jupiter sits at 125,
		// between the 240 and 340 rings.
		ellipse(0,0,100,100);
		ellipse(0,0,120,120);
		ellipse(0,0,160,160);
		ellipse(0,0,200,200);
		ellipse(0,0,240,240);
		ellipse(0,0,340,340);
		ellipse(0,0,400,400);
		ellipse(0,0,440,440);
		noStroke();

		//MERCURIO
		pushMatrix();
		// Each orbit angle grows by its own step per frame; mercurio's 0.414 is 4.14 times
		// tierra's 0.1, and neptuno's 0.000606 is the smallest.
		rotateZ(angMercurio+=.414f);
		translate(0, 50, 0);
		rotateX(HALF_PI);

		mercurio.draw();
		rotateX(-HALF_PI);
		// The shadow is drawn after undoing the tilt, so it lies flat in the marker plane.
		sombra(3);
		popMatrix();

		//VENUS
		pushMatrix();
		rotateZ(angVenus+=.1626f);
		translate(0, 60, 0);
		rotateX(HALF_PI);
		venus.draw();
		rotateX(-HALF_PI);
		sombra(3);

		popMatrix();

		//TIERRA
		pushMatrix();
		rotateZ(angTierra+=0.1f);
		translate(0, 80, 0);

		pushMatrix();
		// The spin is wrapped in its own push/pop, so it turns only the earth model and not the
		// moon's orbit around it.
		rotateZ(angRotTierra+=3.65f);

		rotateX(HALF_PI);

		tierra.draw();

		popMatrix();

		sombra(4);
		//LUNA
		stroke(0,50);
		noFill();
		// Ring of diameter 20 matches the moon's 10-unit translate below.
		ellipse(0,0,20,20);
		noStroke();
		pushMatrix();
		rotateZ(angLuna+=.274f);
		translate(0, 10, 0);
		scale(.3f);
		rotateX(HALF_PI);
		luna.draw();
		rotateX(-HALF_PI);
		sombra(2);
		popMatrix();
		// The first pop ends the moon block, the second ends the earth's orbit block.
		popMatrix();

		//MARTE
		pushMatrix();
		rotateZ(angMarte+=0.0532f);
		translate(0, 100, 0);

		rotateX(HALF_PI);
		marte.draw();
		rotateX(-HALF_PI);
		sombra(3);
		popMatrix();

		//JUPITER
		pushMatrix();
		rotateZ(angJupiter+=0.0084f);
		translate(0, 125, 0);
		pushMatrix();
		rotateZ(angRotJupiter+=0.1f);
		rotateX(HALF_PI);
		jupiter.draw();
		popMatrix();
		sombra(25);

		//SATURNO
		popMatrix();
		pushMatrix();

		rotateZ(angSaturno+=0.0034f);
		translate(0, 170, 0);

		pushMatrix();
		rotateZ(angRotSaturno+=0.1f);
		// Tilts by 2.0 radians instead of HALF_PI (about 1.571), so saturno sits at a steeper
		// angle than the other planets.
		rotateX(2.0f);
		saturno.draw();
		popMatrix();
		sombra(22);
		popMatrix();

		//URANO
		pushMatrix();
		rotateZ(angUrano+=0.00119f);
		translate(0, 200, 0);

		pushMatrix();
		rotateZ(angRotUrano+=0.1f);
		rotateX(HALF_PI);
		urano.draw();
		popMatrix();
		sombra(10);
		popMatrix();

		//NEPTUNO
		pushMatrix();
		rotateZ(angNeptuno+=0.000606f);
		translate(0, 220, 0);

		pushMatrix();
		rotateZ(angRotNeptuno+=0.1f);
		rotateX(HALF_PI);
		neptuno.draw();
		popMatrix();
		sombra(7);
		popMatrix();
	}
//**************************************************************************************************************************
	public static void main(String[] args) {
		// The second argument must match this class name, because PApplet.main uses it to create
		// the sketch.
		PApplet.main(new String[] { "--bgcolor=#F0F0F0", "sistemasolar" });
	}

}
