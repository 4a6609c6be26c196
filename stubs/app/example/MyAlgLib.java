// Stands in for the vendor ECG library example.MyAlgLib (not served): a plain baseline-removing,
// smoothing filter over the raw samples, R-peak detection on the filtered signal's slope energy, and heart rate
// and HRV figures (RR intervals, SDNN, RMSSD, LF/HF) computed from the beats found. The scores
// (tired, spirit, pressure, cardiac) are simple functions of those figures, documented below.
package example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyAlgLib {

    /** Samples per second of the band's ECG stream (a 30 s test is 30 * 125 samples). */
    static final int SAMPLE_RATE = 125;
    private static final int BASELINE = SAMPLE_RATE;     // 1 s moving average = the wander to remove
    private static final int SMOOTH = 5;                  // 40 ms moving average against noise
    private static final int REFRACTORY = SAMPLE_RATE / 4; // no two beats closer than 240 ms
    private static final int REALTIME_BEATS = 8;

    private int nextSendGroup;
    private int goodStart;
    private final ArrayList<Integer> filtered = new ArrayList<>();

    private int hrm;
    private int tired;
    private int spirit;
    private int pm;
    private int cardiacTest;
    private int cardiacFunction;
    private double lfdhf;
    private int hrSlow;
    private int hrFast;
    private int hrMiss;
    private int hrEarly;
    private int hrStop;
    private int arrhythmia;
    private int hrsRealtime;
    private ArrayList<Integer> hrvData = new ArrayList<>();

    public void AlgInit() {
        nextSendGroup = 0;
        goodStart = 0;
        filtered.clear();
        hrm = tired = spirit = pm = cardiacTest = cardiacFunction = 0;
        hrSlow = hrFast = hrMiss = hrEarly = hrStop = arrhythmia = hrsRealtime = 0;
        lfdhf = 0;
        hrvData = new ArrayList<>();
    }

    /**
     * Filters the samples of {@code input} not seen yet (from {@link #GetNextSendGroup()} on) into
     * {@code output} (cleared first) and updates the real-time heart rate. A sample further than
     * {@code threshold} from its baseline is a disturbance (lead off, movement).
     *
     * @return the index in {@code input} from which the signal has been free of disturbances
     */
    public int GetFilterData(ArrayList<Integer> input, ArrayList<Integer> output, double threshold) {
        if (input.size() < nextSendGroup) {
            // The caller started a new buffer without AlgInit: start over with it.
            nextSendGroup = 0;
            goodStart = 0;
            filtered.clear();
        }
        output.clear();
        for (int i = nextSendGroup; i < input.size(); i++) {
            int value = filter(input, i);
            if (Math.abs(input.get(i) - mean(input, i, BASELINE)) > threshold) {
                goodStart = i + 1;
            }
            filtered.add(value);
            output.add(value);
        }
        nextSendGroup = input.size();
        List<Integer> rr = rrIntervals(filtered, Math.min(goodStart, filtered.size()));
        List<Integer> recent = rr.subList(Math.max(0, rr.size() - REALTIME_BEATS), rr.size());
        hrsRealtime = recent.isEmpty() ? 0 : (int) Math.round(60000.0 / average(recent));
        return goodStart;
    }

    /** The index of the first sample the next GetFilterData call will filter. */
    public int GetNextSendGroup() {
        return nextSendGroup;
    }

    /**
     * Filters the whole recording {@code data} into {@code output} (cleared first) and computes
     * every figure from the beats found from {@code goods} on (the first undisturbed sample).
     */
    public void AlgCalculate_HRV(ArrayList<Integer> data, ArrayList<Integer> output, int goods, double threshold) {
        output.clear();
        for (int i = 0; i < data.size(); i++) {
            output.add(filter(data, i));
        }
        List<Integer> rr = rrIntervals(output, Math.max(0, Math.min(goods, output.size())));
        hrvData = new ArrayList<>(rr);
        if (rr.isEmpty()) {
            hrm = tired = spirit = pm = cardiacTest = cardiacFunction = 0;
            hrSlow = hrFast = hrMiss = hrEarly = hrStop = arrhythmia = 0;
            lfdhf = 0;
            return;
        }
        double meanRr = average(rr);
        hrm = (int) Math.round(60000.0 / meanRr);
        List<Integer> recent = rr.subList(Math.max(0, rr.size() - REALTIME_BEATS), rr.size());
        hrsRealtime = (int) Math.round(60000.0 / average(recent));

        double sdnn = 0;
        for (int r : rr) {
            sdnn += (r - meanRr) * (r - meanRr);
        }
        sdnn = Math.sqrt(sdnn / rr.size());
        double rmssd = 0;
        for (int i = 1; i < rr.size(); i++) {
            double d = rr.get(i) - rr.get(i - 1);
            rmssd += d * d;
        }
        rmssd = rr.size() > 1 ? Math.sqrt(rmssd / (rr.size() - 1)) : 0;

        int[] sorted = new int[rr.size()];
        for (int i = 0; i < sorted.length; i++) {
            sorted[i] = rr.get(i);
        }
        Arrays.sort(sorted);
        int median = sorted[sorted.length / 2];
        hrMiss = 0;
        hrEarly = 0;
        hrStop = 0;
        for (int r : rr) {
            if (r > 2000) {
                hrStop++;           // a pause of more than 2 s
            } else if (r > median * 3 / 2) {
                hrMiss++;           // a beat left out
            } else if (r < median * 3 / 4) {
                hrEarly++;          // a premature beat
            }
        }
        hrSlow = hrm < 60 ? 1 : 0;
        hrFast = hrm > 100 ? 1 : 0;
        arrhythmia = (sdnn / meanRr > 0.15 || hrMiss + hrEarly + hrStop > 0) ? 1 : 0;

        lfdhf = lfHfRatio(rr);
        // Scores 0..100: lower variability means more load; a higher LF/HF means more stress.
        pm = clamp(100.0 * 25 / (25 + rmssd));
        tired = clamp(100.0 * 30 / (30 + sdnn));
        spirit = clamp(100.0 * lfdhf / (1 + lfdhf));
        cardiacTest = clamp(2 * sdnn);
        cardiacFunction = cardiacTest < 40 ? 1 : (cardiacTest < 70 ? 2 : 3);
    }

    /** Smoothed sample minus its 1 s baseline, both causal moving averages. */
    private static int filter(List<Integer> x, int i) {
        return (int) Math.round(mean(x, i, SMOOTH) - mean(x, i, BASELINE));
    }

    private static double mean(List<Integer> x, int i, int window) {
        int from = Math.max(0, i - window + 1);
        double sum = 0;
        for (int k = from; k <= i; k++) {
            sum += x.get(k);
        }
        return sum / (i - from + 1);
    }

    /**
     * R peaks of the filtered signal from {@code from} on, found on its slope energy (the squared
     * change over 2 samples summed over 80 ms, as QRS complexes are the steepest part of an ECG):
     * local maxima above 0.3 of the median of the 2 s maxima, at least the refractory time apart.
     * Returns the intervals between them in milliseconds.
     */
    static List<Integer> rrIntervals(List<Integer> f, int from) {
        List<Integer> rr = new ArrayList<>();
        // Skip the first second after the start: the baseline average is still filling there.
        int start = from + BASELINE;
        int n = f.size();
        if (n - start < 2 * SAMPLE_RATE) {
            return rr;
        }
        int window = SAMPLE_RATE * 80 / 1000;
        double[] energy = new double[n];
        double sum = 0;
        for (int i = start + 2; i < n; i++) {
            double d = f.get(i) - f.get(i - 2);
            energy[i] = d * d;
        }
        double[] g = new double[n];
        for (int i = start; i < n; i++) {
            sum += energy[i] - (i - window >= start ? energy[i - window] : 0);
            g[i] = sum;
        }
        int blocks = (n - start) / (2 * SAMPLE_RATE);
        double[] blockMax = new double[blocks];
        for (int b = 0; b < blocks; b++) {
            for (int i = start + b * 2 * SAMPLE_RATE; i < start + (b + 1) * 2 * SAMPLE_RATE; i++) {
                blockMax[b] = Math.max(blockMax[b], g[i]);
            }
        }
        Arrays.sort(blockMax);
        double level = 0.3 * blockMax[blocks / 2];
        if (level <= 0) {
            return rr;
        }
        List<Integer> peaks = new ArrayList<>();
        for (int i = start + 1; i < n - 1; i++) {
            if (g[i] < level || g[i] < g[i - 1] || g[i] < g[i + 1]) {
                continue;
            }
            int last = peaks.isEmpty() ? -1 : peaks.get(peaks.size() - 1);
            if (last >= 0 && i - last < REFRACTORY) {
                if (g[i] > g[last]) {
                    peaks.set(peaks.size() - 1, i);   // a higher point of the same beat
                }
                continue;
            }
            peaks.add(i);
        }
        for (int p = 1; p < peaks.size(); p++) {
            rr.add((int) Math.round((peaks.get(p) - peaks.get(p - 1)) * 1000.0 / SAMPLE_RATE));
        }
        return rr;
    }

    /** LF (0.04-0.15 Hz) over HF (0.15-0.4 Hz) power of the RR series resampled at 4 Hz. */
    private static double lfHfRatio(List<Integer> rr) {
        if (rr.size() < 4) {
            return 0;
        }
        double[] t = new double[rr.size()];
        double time = 0;
        for (int i = 0; i < rr.size(); i++) {
            time += rr.get(i) / 1000.0;
            t[i] = time;
        }
        double fs = 4;
        int n = (int) ((t[t.length - 1] - t[0]) * fs);
        if (n < 8) {
            return 0;
        }
        double[] y = new double[n];
        double sum = 0;
        int k = 0;
        for (int i = 0; i < n; i++) {
            double at = t[0] + i / fs;
            while (k < t.length - 2 && t[k + 1] < at) {
                k++;
            }
            double w = (at - t[k]) / (t[k + 1] - t[k]);
            y[i] = rr.get(k) + w * (rr.get(k + 1) - rr.get(k));
            sum += y[i];
        }
        double avg = sum / n;
        double lf = 0;
        double hf = 0;
        for (int j = 1; j < n / 2; j++) {
            double freq = j * fs / n;
            double re = 0;
            double im = 0;
            for (int i = 0; i < n; i++) {
                double a = 2 * Math.PI * j * i / n;
                re += (y[i] - avg) * Math.cos(a);
                im -= (y[i] - avg) * Math.sin(a);
            }
            double power = re * re + im * im;
            if (freq >= 0.04 && freq < 0.15) {
                lf += power;
            } else if (freq >= 0.15 && freq < 0.4) {
                hf += power;
            }
        }
        return hf > 0 ? lf / hf : 0;
    }

    private static double average(List<Integer> values) {
        double sum = 0;
        for (int v : values) {
            sum += v;
        }
        return sum / values.size();
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(100, Math.round(v)));
    }

    public int GetHrmValue() {
        return hrm;
    }

    public int GetTiredValue() {
        return tired;
    }

    public int GetSpiritValue() {
        return spirit;
    }

    public int GetPmValue() {
        return pm;
    }

    public int GetCardiacTestValue() {
        return cardiacTest;
    }

    public int GetCardiacFunctionValue() {
        return cardiacFunction;
    }

    public double GetLFdHFValue() {
        return lfdhf;
    }

    public int GetHrSlowValue() {
        return hrSlow;
    }

    public int GetHrFastalue() {
        return hrFast;
    }

    public int GetHrMissValue() {
        return hrMiss;
    }

    public int GetHrEarlyValue() {
        return hrEarly;
    }

    public int GetHrStopValue() {
        return hrStop;
    }

    public int GetArrhythmiaValue() {
        return arrhythmia;
    }

    public int GetHrsRealtimeValue() {
        return hrsRealtime;
    }

    public ArrayList<Integer> GetHrvData() {
        return hrvData;
    }
}
