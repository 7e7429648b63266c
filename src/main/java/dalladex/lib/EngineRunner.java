/*
 * Runs a processing engine on its own thread, fed from a FramePool that subclasses supply along
 * with the engine's start, per-item and stop steps. The constructor builds the queue and starts
 * runLoop, which initialises the engine and then repeatedly takes the head frame, processes it and
 * only then pops it. A failure drains the queue, tears the engine down and relaunches it after a
 * one-second pause, until three failures land inside one 30-second window. Processed-frame counts
 * and a histogram of queue depth reach a MetricsRecorder through flushData.
 */
package dalladex.lib;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

abstract class EngineRunner<T extends ResourceHandle> implements DataFlusher
{
    Context context;
    TripDataRecorder recorder;

    /**
     * Volatile because the worker thread reads it; runLoop clears it itself once the failure limit
     * ends the engine.
     */
    private volatile boolean started;
    private volatile boolean running;

    private FramePool<T> queue;
    
    private int engineLaunches = 0;
    private int recentFailures = 0;
    /**
     * Start of the current failure window, first set at construction; it moves only when a failure
     * comes more than 30 s after it, so the window is anchored rather than sliding.
     */
    private long lastFailureTime = SystemUtil.getAdjustedTime();
    
    private int framesProcessed;
    /**
     * Bucket i counts takes that found i frames waiting; depths of 9 or more all fall into bucket
     * 9.
     */
    private int queueHistogram[] = new int [10];
    
    EngineRunner(SdkInstance ctx, TripDataRecorder rec) 
    {
        context = ctx.getContext();
        recorder = rec;
        recorder.getADASParamaters();
        
        // The queue is built before the worker thread starts, so runLoop finds it already set.
        queue = createQueue();
        
        started = true;
        final EngineRunner<T> e = this;
        new Thread(() -> e.runLoop(), getEngineName()).start();
    }

    /**
     * Stop errors are logged, not thrown, so a failed teardown inside the finally block cannot end
     * the restart loop.
     */
    private void safeDestroy() 
    {
        try 
        {
            stopEngine();
        }
        catch (nativeException ex)
        {
            ex.printStackTrace();
            AppLogger.getInstance(context).logToFile(getEngineName(), "run", "Exception while destroying msg=" + ex.getMessage());
        }
    }

    /**
     * Hook run at the end of every cycle, just before the engine is stopped; it does nothing
     * unless overridden.
     */
    void onCycleEnd() { }
    
    private void runLoop()
    {
        try
        {
            while (started && (recentFailures < 3))
            {
                try
                {
                    engineLaunches++;
                    running = false;
                    initEngine();
                    while (started)
                    {
                        boolean acquired = running;
                        T frame;
                        synchronized(queue.getMonitor()) 
                        {
                            // Histogram of how many packets were waiting when the next one was taken
                            int histIndex = queue.size();
                            if(histIndex >= queueHistogram.length) histIndex = queueHistogram.length - 1;
                            queueHistogram[histIndex]++;
                            
                            frame = queue.awaitHead();
                        }
                        // The frame is popped only after processItem returns, so it stays at the
                        // head while being processed; if processing throws, the drain below drops
                        // it instead.
                        processItem(frame);
                        framesProcessed++;
                        queue.popIfPresent();
                    }
                }
                catch (Exception | nativeException e)
                {
                    // Interrupts go to the outer handler, which ends the thread without counting a
                    // failure or relaunching.
                    if (e instanceof InterruptedException) throw new InterruptedException();
                    e.printStackTrace();
                    // Example: with the window starting at 0 s, failures at 5, 10 and 20 s raise
                    // recentFailures to 3 and stop the outer loop; a failure at 40 s instead moves
                    // the window to 40 s and sets the count to 1.
                    if (SystemUtil.getAdjustedTime() - lastFailureTime > 30000)
                    {
                        lastFailureTime = SystemUtil.getAdjustedTime();
                        recentFailures = 0;
                    }
                    recentFailures++;
                    AppLogger.getInstance(context).logErrorToFile(getEngineName(), "run", "Exception while running msg=" + e.getMessage() + ", numberOfExceptionsIn30Sec=" + recentFailures);
                    recorder.recordEvent(new Event.EventBuilder(context, "EngineCrash")
                                        .addAttribute("engine", getEngineName())
                                        .addAttribute("error", e.getMessage())
                                        .addAttribute("numberOfFailsInLast30Sec", recentFailures)
                                        .addAttribute("totalNumberOfEngineLaunches", engineLaunches));
                    // Leftover frames are dropped so the relaunched engine starts from an empty
                    // pool.
                    queue.drain();
                }
                finally 
                {
                    onCycleEnd();
                    safeDestroy();
                }
                // Pause before relaunching; an interrupt here also ends the thread through the
                // outer catch.
                Thread.sleep(1000);
            }
            // Still true only when the loop ended on the failure limit, so termination is logged
            // and recorded once.
            if (started)
            {
                started = false;
                queue.drain();
                AppLogger.getInstance(context).logErrorToFile(getEngineName(), "run", "Terminating engine, totalNumberOfEngineLaunches=" + engineLaunches);
                recorder.recordEvent(new Event.EventBuilder(context, "EngineTerminated")
                                     .addAttribute("engine", getEngineName())
                                     .addAttribute("totalNumberOfEngineLaunches", engineLaunches));
            }
        }
        catch (InterruptedException ex)
        {                
            ex.printStackTrace();
        }
    }
    
    @Override
    public void flushData(MetricsRecorder flusher)
    {
        flusher.setAttribute(getMetricPrefix() + ".framesAdded", 0);
        flusher.setAttribute(getMetricPrefix() + ".framesUnableToAdd", 0);
        flusher.setAttribute(getMetricPrefix() + ".framesProcessed", framesProcessed);

        // Keys are the bucket indexes as strings, "0" through "9".
        JSONObject unConsumedPktMap = new JSONObject();
        try {
            for(int i = 0; i < queueHistogram.length; i++) {
                unConsumedPktMap.put(String.valueOf(i), queueHistogram[i]);
            }
        } catch(JSONException ex) {
            ex.printStackTrace();
        }
        
        flusher.setAttribute(getMetricPrefix() + ".unconsumedPktHistogram", unConsumedPktMap);
        
    }
    
    abstract String getMetricPrefix();

    abstract FramePool<T> createQueue();

    abstract void initEngine() throws nativeException, IOException, InterruptedException;

    abstract void processItem(T item) throws nativeException, InterruptedException;

    abstract String getEngineName();

    abstract void stopEngine() throws nativeException;
}
