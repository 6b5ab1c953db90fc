/*
 * Listens to the stereo line input, runs an FFT each frame and turns three log-spaced bands into
 * power-curved levels a, b and c. A beat is flagged when one of these levels, or their mean, rises
 * above both a long and a short running limit, climbs fast enough and comes after a minimum gap.
 * Each frame draw() pushes the levels into sliding history arrays, calls Beat(), refreshes the
 * limits from running totals and draws the history of the active settings tab. A beat flashes the
 * background and, when enabled, sends a MIDI note and an OSC message. controlEvent() stores the
 * active tab, the MIDI outputs and the OSC target in shared fields that draw() and OSC() read.
 */
import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.ControlWindow;
import controlP5.MultiList;
import controlP5.MultiListButton;
import controlP5.Textarea;

import ddf.minim.AudioInput;
import ddf.minim.Minim;
import ddf.minim.analysis.FFT;

import netP5.NetAddress;

import oscP5.OscMessage;
import oscP5.OscP5;

import processing.core.PApplet;

import promidi.MidiIO;

import themidibus.MidiBus;

public class BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff extends PApplet {

ControlP5 controlP5;
ControlWindow controlWindow;
MidiIO midiIO;
MidiBus myBus;

/**
 * Created with myBroadcastPort as its listening port, so the same port number is used for
 * listening and as the send target.
 */
OscP5 oscP5;
/**
 * Rebuilt in controlEvent() on every control event, so IP and port edits reach the next OSC()
 * call.
 */
NetAddress myBroadcastLocation;
Textarea myTextarea;

//////////////////////////////////////////////////////////////settings///////////////////////////for easy access
//////////////////////////////////////////////////////////////settings///////////////////////////for easy access
//////////////////////////////////////////////////////////////settings///////////////////////////for easy access
//////////////////////////////////////////////////////////////settings///////////////////////////for easy access
//////////////////////////////////////////////////////////////settings///////////////////////////for easy access




int myBroadcastPort = 12000; //setup OSC PORT
String myBroadcastIp = "127.0.0.1"; // OSC IP
/**
 * Multiplies a, b and c. draw() lowers it by 0.01 while the newest mixed level times Volume is
 * above 150, raises it by 0.0005 otherwise and caps it at 2. It is reset to 1 while agc is off.
 */
float AGC = 1f;              // will be changed by AGC 
String OSCMessage = "/Traktor.Deck1.Beat"; // OSC Output
/**
 * Sent as the single float argument of every OSC message and set from the OSCVALUE text field.
 */
float OSC_VALUE = 1f;


/**
 * The slider runs 1..16 and the note goes out on channel Bank-1, so 1 becomes MIDI channel 0.
 */
int Bank = 1;                 // setup MIDI out

int Pitch = 64;
int Velocity = 127;
/**
 * The gap between note on and note off is waited with delay(), which holds the draw thread for
 * that many milliseconds.
 */
int DelayOn = 30; // delay time in milliseconds where your "on" velocity should be.
int DelayOff = 5;

//////////////////////////////////////////////////////////////settings///////////////////////////for easy access
//////////////////////////////////////////////////////////////settings///////////////////////////for easy access
//////////////////////////////////////////////////////////////settings///////////////////////////for easy access
//////////////////////////////////////////////////////////////settings///////////////////////////for easy access
//////////////////////////////////////////////////////////////settings///////////////////////////for easy access

Minim minim; // init minim framework
AudioInput myInput; // init minim audio input
FFT myFFT;     // init minim FFT


/**
 * Line-in buffer size, which the FFT size must match; setup() sets it to 1024.
 */
int bufferSize; // FFT buffer size

/**
 * draw() pushes new history only on frames where h is 1.
 */
int h = 1; // basic minicounter for slow motion mode to hold data
float a; // some values for the brains
float b;
float c;
/**
 * Beat() reads these start values on the first frame, before any getavg method has run.
 */
float avgAll = 100; // start average limits...
float avg1 = 100;
float avg2 = 100;
float avg3 = 100;
float avgAll2 = 100;
float avg12 = 100;
float avg22 = 100;
float avg32 = 100;
float totalEnergy;
/**
 * Running sums of the history arrays, divided by the window length to give the averages.
 */
float totalAll; // total values of the following reading arrays
float total1;
float total2;
float total3;  
float totalAll2; 
float total12; 
float total22; 
float total32; 
int indexEnergy = 0;
int indexAll = 0;
int index1 = 0; // index and reading arrays store the values to compute the avarage
int index2 = 0;
int index3 = 0;
int indexAll2 = 0;
int index12 = 0;
int index22 = 0;
int index32 = 0;
float averageAll = 0;
float average1 = 0; // variables you will use to store your average
float average2 = 0;
float average3 = 0;
float averageAll2 = 0;
float average12 = 0;
float average22 = 0;
float average32 = 0;
/**
 * Long windows hold 200 slots and the short "2" windows hold 50. draw() and the dir lines use 199
 * and 49 as literals, so these lengths must stay in step with them.
 */
int numReadingsEnergy = 200;
int numReadingsAll = 200;
int numReadings1 = 200;
int numReadings2 = 200;
int numReadings3 = 200;
int numReadingsAll2 = 50;
int numReadings12 = 50;
int numReadings22 = 50;
int numReadings32 = 50;
/**
 * Oldest value sits at index 0 and the newest at the last index. After each push the last two
 * slots both hold the newest value.
 */
float[] readingsEnergy = new float[numReadingsEnergy]; 
float[] readingsAll = new float[numReadingsAll];    
float[] readings1 = new float[numReadings1]; 
float[] readings2 = new float[numReadings2];
float[] readings3 = new float[numReadings3];
float[] readingsAll2 = new float[numReadingsAll2]; 
float[] readings12 = new float[numReadings12]; 
float[] readings22 = new float[numReadings22];
float[] readings32 = new float[numReadings32];

boolean getAll = true; // enable/disable for AVGs
boolean get1 = true;
boolean get2 = true;
boolean get3 = true;

/**
 * Set on the frame a beat fires. On the next call every branch of Beat() fails on it and it is
 * cleared, so beats are always at least one frame apart.
 */
boolean beat = false;                     //// beat detect stuff
boolean Wave = true;                      ////:) enable/disable waves
boolean Wave1 = true;
boolean Wave2 = true;
boolean Wave3 = true;
boolean Auto = true;                      //// enable/disable auto integrate and speed of AVGs
boolean Draw = true;                      //// enable/disable Drawings
boolean agc = true;                      // enable/disable agc

boolean osc = false;

boolean MIDI = false; // MIDI OUT
float Volume = 1f;
/**
 * Base index into the FFT averages: a reads Band-1, b reads Band+1 and c reads Band+3, so the
 * default 3 reads averages 2, 4 and 6.
 */
int Band = 3;                             // select band for "a"
/**
 * Gray level of the background. A beat sets it to 50 and draw() removes 2 per drawn frame, so the
 * flash fades over 25 frames.
 */
int g; // beat detected drawing
/**
 * Sets the minimum gap between beats to 60000/MaxBPM milliseconds; 200 gives 300 ms.
 */
float MaxBPM = 200; // filters all bpms over

/**
 * Holds the millis() value of the last beat; milidif is measured from it.
 */
int mydelay;
int milidif;
int time;
/**
 * Id of the last clicked MIDI output button, which is the device index.
 */
int lsid = 0;
/**
 * Floor for every limit. Half of it, by integer division (100 gives 50), is the rise a dir value
 * must exceed.
 */
int minVol = 100;
int Speed = 0;
/**
 * Id of the tab that was active at the last control event: 1 main, 2 to 4 the bands, 5 Band All, 6
 * energy. draw() uses it to pick the view.
 */
int ctid = 1;
int runtime;
int timeold;
int Power = 6;
int hoehe;
/**
 * Rise of each level over Energy history slots, set at the end of draw() and read by Beat() on the
 * next frame.
 */
float dirAll;
float dir1;
float dir2;
float dir3;
/**
 * Look-back distance in slots. Its slider range of 0..199 keeps 199-Energy inside the 200-slot
 * arrays.
 */
int Energy = 20;


/**
 * Opens MIDI and OSC, starts the line input and FFT, then builds the settings window and the tabs.
 * controlP5 writes each control's value into the sketch field of the same name, which is how the
 * sliders and toggles drive draw().
 */
public void setup() {
  size(400,200);

frameRate(200);
  bufferSize = 1024;
  myBus = new MidiBus(this);
  midiIO = MidiIO.getInstance(this);
  midiIO.printOutputDevices();

  // oscP5 setting listening port
  oscP5 = new OscP5(this, myBroadcastPort);
  // Set the remote location to be the localhost on port 12000
  myBroadcastLocation = new NetAddress(myBroadcastIp, myBroadcastPort);
  
minim = new Minim(this);
  
        myInput = minim.getLineIn(minim.STEREO, bufferSize);
  // Closing the window ends the program with System.exit(), which runs stop() through this hook.
  Runtime.getRuntime().addShutdownHook(new Thread(this::stop));
  myFFT = new FFT(bufferSize, myInput.sampleRate());
  // Smallest octave bandwidth of 22 Hz, split into 3 averages per octave; avgSize() gives the
  // resulting count.
  myFFT.logAverages(22, 3); // bandwith / basic resolution / 

  // Start values only; draw() overwrites time and milidif on its first frame.
  time = 0;
  milidif = 500;
  mydelay = 300;

  // INIT MultiList  /////////////////////////////////////////*********************************
  if (97+(midiIO.numberOfOutputDevices()*12) < 315) {   //
    hoehe = 315;
  }                                  //
  else if (97+(midiIO.numberOfOutputDevices()*12) > 315) { //
    hoehe = (97+(midiIO.numberOfOutputDevices()*12));  //
  }                                                     //
  //**********************************************************

  //////////////////////////////////////////////////////////////////CONTROLP5
  controlP5 = new ControlP5(this);
  //////////////////////////////////////////
  controlWindow = controlP5.addControlWindow("Settings", 400, hoehe);
  controlWindow.setBackground(color(0));


  // The list starts at y 97 with 12 px rows, matching the height sum above.
  MultiList list = controlP5.addMultiList("myList",1,97,width/2-2,12);
  list.setWindow(controlWindow);
  MultiListButton outputs = list.add("Midi Outputs", 2);
  for ( int i = 0 ; i < midiIO.numberOfOutputDevices(); i++) {
    // The button value is 41+i. The id set below is what controlEvent() passes to addOutput.
    MultiListButton output = outputs.add("Midi Output" + i, 40 + i + 1);
    output.setLabel((i+1) + " " + midiIO.getOutputDeviceName(i));
    output.setId(i);
  } 
  //*********************************************************controlp5 sliders, toggles etc
  controlP5.setColorActive(color(128, 0, 128));
  // 1
  controlP5.addSlider("Power", 1, 10, 6, 1, 1, width-40, 15).setWindow(controlWindow);
  // 2
  controlP5.addSlider("minVol", 0, 200, 100, 1,17, width-40, 15).setWindow(controlWindow);
  // 3
  controlP5.addSlider("MaxBPM", 100, 300, 200, 1, 33, width-40, 15).setWindow(controlWindow);
  // 4
  controlP5.addSlider("Band", 1, 10, 3, 1, 49, width-40, 15).setWindow(controlWindow);
  // 5
  controlP5.addToggle("Auto", true, 60,115,10,10).setWindow(controlWindow);
  // 6
  controlP5.addToggle("agc", true, 110,115,10,10).setWindow(controlWindow);
  // 7
  controlP5.addToggle("Draw", true, 10,115,10,10).setWindow(controlWindow);
  // 8
  controlP5.addToggle("osc", false, 1,200,10,100).setWindow(controlWindow);
  // 9
  controlP5.addToggle("MIDI", false, 1,140,10,47).setWindow(controlWindow);

  ///////////////////////////////////////////////////////*********midistuff
  controlP5.addSlider("Bank", 1, 16, 1, 12, 140, 149, 15).setWindow(controlWindow);
  controlP5.addSlider("Pitch", 0, 127, 64, 12, 156, 149, 15).setWindow(controlWindow);
  controlP5.addSlider("Velocity", 0, 127, 127, 12, 172, 149, 15).setWindow(controlWindow);
  controlP5.addTextfield("OSCMessage", 12, 200, 186, 14).setWindow(controlWindow);
  controlP5.addTextfield("OSCVALUE", 12, 225, 186, 14).setWindow(controlWindow);
  controlP5.addTextfield("BroadCast IP", 12, 250, 186, 14).setWindow(controlWindow);
  controlP5.addTextfield("Port", 12, 275, 186, 14).setWindow(controlWindow);
  // Not moved to controlWindow, so the OSC summary is drawn in the main sketch window.
  myTextarea = controlP5.addTextarea("", "", 0, 170, 200, 30);
  ///////////////////*vol
  controlP5.addSlider("Volume", 0, 10, 1, 1, 65, width-40, 15).setWindow(controlWindow);
  /////////////////////
  controlP5.addSlider("Speed", 0, 8, 0, 1, 81, width-40, 15).setWindow(controlWindow);
  controlP5.addSlider("Energy", 0, 199,20, 201, 97, width-240, 12).setWindow(controlWindow);

  /////////////////////////////////////////////////////definitions
  controlP5.addSlider("avg1",0,200,100,0,0,20,200);
  controlP5.controller("avg1").moveTo("Band 1");
  controlP5.addSlider("avg2",0,200,100,0,0,20,200);
  controlP5.controller("avg2").moveTo("Band 2");
  controlP5.addSlider("avg3",0,200,100,0,0,20,200);
  controlP5.controller("avg3").moveTo("Band 3");
  controlP5.addSlider("avgAll",0,200,100,0,0,20,200);
  controlP5.controller("avgAll").moveTo("Band All");



  // Each get toggle enables the matching branch in Beat().
  controlP5.addToggle("get1", true,21,100,20,20);
  controlP5.controller("get1").moveTo("Band 1");
  controlP5.addToggle("get2", true,21,100,20,20);
  controlP5.controller("get2").moveTo("Band 2");
  controlP5.addToggle("get3", true,21,100,20,20);
  controlP5.controller("get3").moveTo("Band 3");
  controlP5.addToggle("getAll", true,21,100,20,20);
  controlP5.controller("getAll").moveTo("Band All");

 

  
  // When a wave toggle is off, draw() zeroes that band's newest slots instead of pushing new
  // levels.
  controlP5.addToggle("Wave1", true,370,100,20,20);
  controlP5.controller("Wave1").moveTo("Band 1");
  controlP5.addToggle("Wave2", true,370,100,20,20);
  controlP5.controller("Wave2").moveTo("Band 2");
  controlP5.addToggle("Wave3", true,370,100,20,20);
  controlP5.controller("Wave3").moveTo("Band 3");
  controlP5.addToggle("Wave", true,370,100,20,20);
  controlP5.controller("Wave").moveTo("Band All");

  // These ids are the ctid values that draw() compares against.
  controlP5.tab("Band 1").activateEvent(true).setId(2);
  controlP5.tab("Band 1").setColorActive(color(128, 0, 0));
  controlP5.tab("Band 1").setColorForeground(color(64, 0, 0));
  controlP5.tab("Band 2").activateEvent(true).setId(3);
  controlP5.tab("Band 2").setColorActive(color(0, 128, 0));
  controlP5.tab("Band 2").setColorForeground(color(0, 64, 0));
  controlP5.tab("Band 3").activateEvent(true).setId(4);
  controlP5.tab("Band 3").setColorActive(color(0, 0, 128));
  controlP5.tab("Band 3").setColorForeground(color(0, 0, 64));
  controlP5.tab("Band All").activateEvent(true).setId(5);
  controlP5.tab("Band All").setColorActive(color(128, 128, 0));
  controlP5.tab("Band All").setColorForeground(color(64, 64, 0));
  controlP5.tab("energy").activateEvent(true).setId(6);
  controlP5.tab("energy").setColorActive(color(128, 128, 0));
  controlP5.tab("energy").setColorForeground(color(64, 64, 0));
  controlP5.tab("default").activateEvent(true).setId(1);
  controlP5.tab("default").setLabel("    MAIN");
  controlP5.tab("default").setColorActive(color(128, 0, 128));

}

/**
 * Called by controlP5 for control and tab events, so the tab id, MIDI outputs and OSC settings
 * update only when the user touches a control.
 */
public void controlEvent(ControlEvent theControlEvent) {
ctid = controlP5.window(this).currentTab().id();

   if (theControlEvent.controller() instanceof MultiListButton ) { 
    println("a multilist event. id:" +theControlEvent.controller().id()); 
    lsid = theControlEvent.controller().id();
    // A non-negative id adds that device as another output, so outputs accumulate until a negative
    // id clears them all.
    if (theControlEvent.controller().id() >= 0) {
      myBus.addOutput(lsid);
    }
    if (theControlEvent.controller().id() < 0) {
      myBus.clearOutputs();
    }
  }
  
  if (theControlEvent.controller().name() == "BroadCast IP") {
    myBroadcastIp = theControlEvent.controller().stringValue();
  }
  
  if (theControlEvent.controller().name() == "Port") {
    // Non-numeric text makes parseInt throw NumberFormatException, which leaves the handler before
    // the address is rebuilt.
    myBroadcastPort = Integer.parseInt(theControlEvent.controller().stringValue());
  }
  
  if (theControlEvent.controller().name() == "OSCVALUE") {
    OSC_VALUE = Float.parseFloat(theControlEvent.controller().stringValue());
  }
  
  // Rebuilt on every event, whichever control fired, so the latest IP and port are always in use.
  myBroadcastLocation = new NetAddress(myBroadcastIp, myBroadcastPort);
  if (osc) {
    myTextarea.setText("OSCMessage: " + OSCMessage + " : " + OSC_VALUE + "\n" + "Broadcast IP: " + myBroadcastIp +  "\n"  + "Broadcast PORT: " + myBroadcastPort );
  }
  else if (!osc) {
    myTextarea.setText("");
  }

}

///////////////////////////////////////////////////////////////////////DRAW ROUTINE //////////////
////////////////////////////////////////////////////////////////////////.......////////////////////
////////////////////////////////////////////////////////////////////////.......////////////////////
////////////////////////////////////////////////////////////////////////.......////////////////////
////////////////////////////////////////////////////////////////////////.......////////////////////
////////////////////////////////////////////////////////////////////////.......////////////////////
////////////////////////////////////////////////////////////////////////.......////////////////////
////////////////////////////////////////////////////////////////////////.......////////////////////

public void draw() {
  
// AGC steps asymmetrically: falling from 1 to 0.5 takes 50 loud frames, while climbing back takes
// 1000 quiet ones.
if (agc) {
  // Reads the level pushed on an earlier frame, scaled by Volume.
  if ((readingsAll[199]*Volume) > 150) {
    AGC = AGC - 0.01f;
  }
  else {
     AGC = AGC + 0.0005f;
  }
  if (AGC > 2) {
    AGC = 2f;
  }
}
  else {
    AGC = 1f;
  }

  time = millis();
  // Time elapsed since the last beat, which Beat() compares with 60000/MaxBPM.
  milidif = time-mydelay;


  // Analyses the mono mix of both channels.
  myFFT.forward(myInput.mix); // fill FFT with Input data

  // Pushes run before a(), b() and c(), so the histories receive the levels of the previous frame.
  if (h == 1) {   // force slow motion
    if (Wave) {   // compute waves
      RenderAll();
    
    
    RenderAll2();
    }
    else { // or erase them 
      // Zeroing the newest slot makes that level's dir zero or negative, because pushed levels are
      // powers of a non-negative mapped value, so Beat() cannot fire on it.
      readingsAll[199] = 0;
      readingsAll2[49] = 0;
    
    }    
if (Wave1) {
    Render1(); // 3 bands
    Render12();
}
else {
      readings1[199] = 0;
      readings12[49] = 0;
} 
if (Wave2) {   
    Render2();
    Render22();
}
else {
      readings2[199] = 0;
      readings22[49] = 0;
}
if (Wave3) {
    Render3();
    Render32();
  }
else {
      readings3[199] = 0;
      readings32[49] = 0;
}
    }
   
    // With Speed 4, h runs 1, 2, 3 and is then reset, so histories move every third frame. Speed
    // 0, 1 or 2 resets h every frame.
    h++;// basic minicounter increments here..
    if (h >= (Speed)) { // Speed condition
      h = 1; // resets the counter thus saves the values to compute following:
    }

    // Levels are fresh, but Beat() compares them with limits and dir values from the previous
    // frame.
    a(); // to update alpha beta and gammas 
    b();
    c();
    Beat(); // the brain
    RenderEnergy();


    // Limits are refreshed after Beat(), so the next frame sees them.
    if (Auto) { //// computes avg average
      getavgAll();
      getavg1();
      getavg2();
      getavg3();
      getavgAll2();
      getavg12();
      getavg22();
      getavg32();
    }
    else {   //// manual limits also apply to the short windows
      // In manual mode the short-window limits copy the slider values, so both tests in each
      // Beat() branch use one limit.
      avg22 = avg2;
      avg12 = avg1;
      avg32 = avg3;
      avgAll2 = avgAll;
    }

    /////////////////////////////////// <<<<<<<<<<<<< DRAW THINGS
    if (Draw) {//// Helps keeping speed for older modells (disable if FPS slowing down)
      background(g); // Beatflash 
      // Fades the flash by 2 per drawn frame and clamps at 0.
      if (g > 0) g-=2;
      if (g < 0) g = 0;
      if (ctid==5) {
        stroke(150, 150, 0); // prep
        // Limits are drawn as horizontal lines whose y is measured up from the bottom edge.
        line(20, height-avgAll, width, height-avgAll);// temp average Lines draw
        line(20, height-avgAll2, width, height-avgAll2);// temp average Lines draw
        noFill(); // force draw needs 
        stroke(255, 255, 0); // graph color all
        beginShape();// draw graph
        for (int i = 0; i < numReadingsAll-1; i++) {
          // Slots 1 to 199 are drawn at x 0 to 396, 2 px apart, scaled by Volume.
          vertex(i*2, height - readingsAll[ i + 1]*Volume); // draw graph
        }
        endShape(); // end graph

  fill(150, 150, 0);
  // AGC bar: 100 px per unit of gain.
  rect(390,0,9,AGC*100);
  // Second bar shows the same rise that dirAll measures.
  rect(390,100,9,readingsAll[199]-readingsAll[199-Energy]);
  noFill();
      
      }
      else if (ctid==6) {
        
        stroke(150, 0, 0); // prep
        noFill(); // force draw needs 
        stroke(255, 255, 0); // graph color energy
        beginShape();// draw graph
        for (int i = 0; i < numReadingsEnergy-1; i++) {
          vertex(i*2, height - readingsEnergy[ i + 1]*Volume); // draw graph
        }
        endShape(); // end graph
                  fill(150, 150, 0);
  rect(390,0,9,AGC*100);
  rect(390,100,9,readingsEnergy[199]-readingsEnergy[199-Energy]);
  noFill();
      }
      else if (ctid==2) {
        stroke(150, 0, 0); // prep
        line(20, height-avg1, width, height-avg1);// temp average Lines draw
        line(20, height-avg12, width, height-avg12);// temp average Lines draw
        noFill(); // force draw needs 
        stroke(255, 0, 0); // graph color 1
        beginShape();// draw graph
        for (int i = 0; i < numReadings1-1; i++) {
          vertex(i*2, height - readings1[ i + 1]*Volume); // draw graph
        }
        endShape(); // end graph

  fill(150, 0, 0);
  rect(390,0,9,AGC*100);
  rect(390,100,9,readings1[199]-readings1[199-Energy]);
  noFill();
      }
      else if (ctid==3) {
        stroke(0, 150, 0); // prep
        line(20, height-avg2, width, height-avg2);// temp average Lines draw
        line(20, height-avg22, width, height-avg22);// temp average Lines draw
        noFill(); // force draw needs 
        stroke(0, 255, 0); // graph color 2
        beginShape();// draw graph
        for (int i = 0; i < numReadings2-1; i++) {
          vertex(i*2, height - readings2[ i + 1]*Volume);
        }
        endShape(); // end graph
        fill(0, 150, 0);
  rect(390,0,9,AGC*100);
  rect(390,100,9,readings2[199]-readings2[199-Energy]);
  noFill();
      }
      else if (ctid==4) {
        stroke(0, 0, 150); // prep
        line(20, height-avg3, width, height-avg3);// temp average Lines draw
        line(20, height-avg32, width, height-avg32);// temp average Lines draw
        noFill(); // force draw needs 
        stroke(0, 0, 255); // graph color 3
        beginShape();// draw graph
        for (int i = 0; i < numReadings3-1; i++) {
          vertex(i*2, height - readings3[ i + 1]*Volume); // draw graph
        }
        endShape(); // end graph
  fill(0, 0, 150);
  rect(390,0,9,AGC*100);
  rect(390,100,9,readings3[199]-readings3[199-Energy]);
  noFill();
      }
      else if (ctid==1) {
        stroke(128, 0, 0); 
        fill(0, 128, 0);
        // One bar per log average, 20 px apart.
        for (int i = 0; i < myFFT.avgSize(); i++) { // filterbands
          rect(i*20, height, 19, -(myFFT.getAvg(i)*4));
        }  
        noFill();
        fill(128, 0, 128);
        rect(390,0,9,AGC*100);
        noFill();
        fill(128,0,128);
        rect(390,100,9,readingsAll[199]-readingsAll[199-Energy]);        
        noFill();
      }
    
    }

 // With Energy 20 this compares slot 199 with slot 179. Because slots 198 and 199 both hold the
 // newest value, slot 179 is 19 pushes back.
 dirAll = readingsAll[199] - readingsAll[199 - Energy];

     dir1 = readings1[199] - readings1[199 - Energy];

     dir2 = readings2[199] - readings2[199 - Energy];

     dir3 = readings3[199] - readings3[199 - Energy];

  
}

/////////////////////////////////////////////////////////////THE BRAIN  <<<<<<<<<<<<<<<<<<<<
/////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////// THE HARD WAY <<<<<<<<<<<<<<<<<<<<<<<<<<<
///////////////////////////////////////////////////////////

public void a() {   // band level mapped to 0..2, raised to Power and scaled by AGC
  // The FFT average is mapped from -200..100 to 0..2, then raised to Power. Example: an average of
  // 10 maps to 1.4, and 1.4^6 with AGC 1 gives 7.53; an average of 100 gives 2^6 = 64.
  a =  (pow((map(myFFT.getAvg(Band-1), -200, 100f, 0f, 2f)), Power))*AGC;
}


public void b() {
  // Same curve as a(), read two averages higher.
  b =  (pow((map(myFFT.getAvg(Band+1), -200, 100f, 0f, 2f)), Power))*AGC;
}


public void c() {
  // Same curve again, read four averages above a().
  c =  (pow((map(myFFT.getAvg(Band+3), -200, 100f, 0f, 2f)), Power))*AGC;
}

////////////////////////////////////////////////////////////hard way
////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////

public void Beat() { ///      <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
  // Branches run in the order c, b, a, then the mean, so at most one beat fires per frame and the
  // highest band wins. Each branch needs level times Volume above both its limits, its get toggle,
  // beat false, the minimum gap and a rise above minVol/2. Example: with minVol 100, AGC 1 and
  // Power 6, c must exceed 100, which needs an FFT average above about 123.
  if ((c*Volume > avg32) && (c*Volume > avg3) && get3 && beat == false && milidif > (60000/MaxBPM) && (dir3 > (minVol/2))) {
    // Starts the flash, blocks the next frame and restarts the gap timer.
    g = 50;
    beat = true;
    mydelay = time;
    if (MIDI) {
      // Note on, a blocking wait of DelayOn ms, then note off.
      myBus.sendNoteOn(Bank-1, Pitch, Velocity);
      delay(DelayOn);    
      myBus.sendNoteOff(Bank-1, Pitch, Velocity);
    }
    // OSC is sent whether or not MIDI is enabled.
    OSC();
  }
  else if ((b*Volume > avg22) && (b*Volume > avg2) && get2 && beat == false && milidif > (60000/MaxBPM) && (dir2 > (minVol/2))){
    g = 50;
    beat = true;
    mydelay = time;
    if (MIDI) {
      myBus.sendNoteOn(Bank-1, Pitch, Velocity);
      delay(DelayOn);
      myBus.sendNoteOff(Bank-1, Pitch, Velocity);
    }
    OSC();
  }
  else if ((a*Volume > avg12) && (a*Volume > avg1) && get1 && beat == false && milidif > (60000/MaxBPM) && (dir1 > (minVol/2))){
    g = 50;
    beat = true;
    mydelay = time;
    if (MIDI) {
      myBus.sendNoteOn(Bank-1, Pitch, Velocity);
      delay(DelayOn);
      myBus.sendNoteOff(Bank-1, Pitch, Velocity);
    }
    OSC();
  }
  else if ((a+b+c)/3f*Volume > avgAll2 && ((a+b+c)/3f*Volume > avgAll) && getAll && beat == false && milidif > (60000/MaxBPM) && (dirAll > (minVol/2))) {

    g = 50;
    beat = true;
    mydelay = time;
    if (MIDI) {
      myBus.sendNoteOn(Bank-1, Pitch, Velocity);
      delay(DelayOn);
      myBus.sendNoteOff(Bank-1, Pitch, Velocity);
    } 
    OSC();
  }

  else {
    beat = false; // rearm detection for the next frame
  }
}

/**
 * Sends one message with address OSCMessage and argument OSC_VALUE to myBroadcastLocation, and
 * does nothing while osc is off.
 */
public void OSC() {
    if (osc) {
    OscMessage myBroadcastMessage = new OscMessage(OSCMessage);
    myBroadcastMessage.add(OSC_VALUE); 
    oscP5.send(myBroadcastMessage, myBroadcastLocation);
  }
}


/**
 * Runs every frame, whatever h and Wave are, and pushes the dirAll left by the previous frame.
 */
public void RenderEnergy() {
  totalEnergy = totalEnergy - readingsEnergy[0];
  totalEnergy = totalEnergy + readingsEnergy[numReadingsEnergy-1];
  readingsEnergy[numReadingsEnergy-1] = dirAll;
  for (int i = 0; i < numReadingsEnergy-1; i++) {
    readingsEnergy[i] = readingsEnergy[i+1];
  }
}
/**
 * Pushes the mean of a, b and c into the 200-slot history.
 */
public void RenderAll() {
  totalAll = totalAll - readingsAll[0];
  // Adds the previous push, which is still in the last slot, and drops slot 0. The total therefore
  // covers 199 values and lags one push.
  totalAll = totalAll + readingsAll[numReadingsAll-1];
  readingsAll[numReadingsAll-1] = (a+b+c)/3;
  for (int i = 0; i < numReadingsAll-1; i++) {
    // Shifts everything one slot older; the last slot keeps the new value as well.
    readingsAll[i] = readingsAll[i+1];
  }
}
/**
 * Same push into the 50-slot window that the short limit uses.
 */
public void RenderAll2() {
  totalAll2 = totalAll2 - readingsAll2[0];
  totalAll2 = totalAll2 + readingsAll2[numReadingsAll2-1];
  readingsAll2[numReadingsAll2-1] = (a+b+c)/3;
  for (int i = 0; i < numReadingsAll2-1; i++) {
    readingsAll2[i] = readingsAll2[i+1];
  }
}
/**
 * Pushes a into band 1's long history; Render2 and Render3 do the same for b and c.
 */
public void Render1() {
  total1 = total1 - readings1[0];
  total1 = total1 + readings1[numReadings1-1];
  readings1[numReadings1-1] = a;
  for (int i = 0; i < numReadings1-1; i++) {
    readings1[i] = readings1[i+1]; 
  }
}

/**
 * Pushes a into band 1's short history.
 */
public void Render12() {
  total12 = total12 - readings12[0];
  total12 = total12 + readings12[numReadings12-1];
  readings12[numReadings12-1] =  a;
  for (int i = 0; i < numReadings12-1; i++) {
    readings12[i] = readings12[i+1];
  }
}

public void Render2() {
  total2 = total2 - readings2[0];
  total2 = total2 + readings2[numReadings2-1];
  readings2[numReadings2-1] = b;
  for (int i = 0; i < numReadings2-1; i++) {
    readings2[i] = readings2[i+1]; 
  }
}
public void Render22() {
  total22 = total22 - readings22[0];
  total22 = total22 + readings22[numReadings22-1];
  readings22[numReadings22-1] = b;
  for (int i = 0; i < numReadings22-1; i++) {
    readings22[i] = readings22[i+1];
  }
}
public void Render3() {
  total3 = total3 - readings3[0];
  total3 = total3 + readings3[numReadings3-1];
  readings3[numReadings3-1] = c;
  for (int i = 0; i < numReadings3-1; i++) {
    readings3[i] = readings3[i+1]; 
  }
}
public void Render32() {
  total32 = total32 - readings32[0];
  total32 = total32 + readings32[numReadings32-1];
  readings32[numReadings32-1] = c;
  for (int i = 0; i < numReadings32-1; i++) {
    readings32[i] = readings32[i+1];
  }
}


/**
 * Long limit: twice the window mean, scaled by Volume and floored at minVol.
 */
public void getavgAll() {

  // Example: a total of 4000 gives 4000/200 = 20, times 2 is 40, which is below minVol 100, so the
  // limit becomes 100.
  avgAll = ((totalAll / numReadingsAll)*2)*Volume;
  if (avgAll < minVol) {
    avgAll = minVol;
  }
}
public void getavgAll2() {
  // Short limit uses 2.2 instead of 2. Example: 1100/50 = 22, times 2.2 is 48.4, which is also
  // floored to 100.
  avgAll2 = ((totalAll2 / numReadingsAll2)*2.2f)*Volume;
  if (avgAll2 < minVol) {
    avgAll2 = minVol;
  }
}

public void getavg1() {
  avg1 = ((total1 / numReadings1)*2)*Volume;
  if (avg1 < minVol) {
    avg1 = minVol;
  }
}
public void getavg12() {
  avg12 = ((total12 / numReadings12)*2.2f)*Volume;

  if (avg12 < minVol) {
    avg12 = minVol;
  }
}

public void getavg2() {
  avg2 = ((total2 / numReadings2)*2)*Volume;
  if (avg2 < minVol) {
    avg2 = minVol;
  }
}

public void getavg22() {
  avg22 = ((total22 / numReadings22)*2.2f)*Volume;
  if (avg22 < minVol) {
    avg22 = minVol;
  }
}


public void getavg3() {
  avg3 = ((total3 / numReadings3)*2)*Volume;
  if (avg3 < minVol) {
    avg3 = minVol;
  }
}
public void getavg32() {
  avg32 = ((total32 / numReadings32)*2.2f)*Volume;
  if (avg32 < minVol) {
    avg32 = minVol;
  }
}

/**
 * Closes the input before stopping Minim, then lets PApplet finish shutting down.
 */
@Override
public void stop() {
  myInput.close();

  minim.stop();

  super.dispose();
}

public static void main(String[] args) {
  // Starts the sketch by class name, with the given background color around the window.
  PApplet.main(new String[] { "--bgcolor=#F0F0F0", "BeatDetection4_1_1_small_Minim_midi_1_1_osc_AGC_EnergyDiff" });
}

}
