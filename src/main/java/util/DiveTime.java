/*
 * Estimates a no-decompression time in minutes from an ambient pressure reading and the time since
 * the previous reading, using sixteen tissue compartments that take up nitrogen exponentially. The
 * constructor sets every compartment's loading to the surface value and derives the rate and limit
 * constants. Each noDecoLimit variant advances its own loading array over the elapsed interval at
 * constant pressure, then returns the smallest time any compartment needs to reach its limit. The
 * variants differ in the limit they use, and the third also uses its own half-times.
 */
package util;

import android.hardware.SensorManager;
import android.util.Log;

import static java.lang.Math.exp;
import static java.lang.Math.log;
import static java.lang.Math.pow;

public class DiveTime {
    /**
     * Half-times in minutes; k, a, b and p_max are all derived from them.
     */
    private final double[] half_time = {4, 8, 12.5, 18.5, 27, 38.3, 54.3, 77, 109, 146, 187, 239, 305, 390, 498, 635}; // HaldaneMax
    private double[] a = new double[16];
    private double[] b = new double[16];
    private double[] k = new double[16];
    private double[] p_acc = new double[16];
    private double[] p_acc2 = new double[16];
    private double[] p_acc3 = new double[16];
    private double[] p_max = new double[16];
    /**
     * Scratch space that all three variants overwrite.
     */
    private double[] total_t = new double[16];
    private double p_i=0,p_wvp;
    private double p_in=0,p_abs = 0,f_gas = 0.79;
    private double t = 0,r=0;
    private double max_time=-2;

    public DiveTime() {
        p_wvp = 0;
        p_abs = 1;
        f_gas = 0.79;

        //calc constant parameters.
        p_i=p_abs-p_wvp;
        // With p_wvp 0 and p_abs 1, the surface inspired pressure is 0.79, which is the starting
        // loading in all three arrays.
        p_i=p_i*f_gas;

        for(int i = 0; i < 16; i++) {
            a[i]=2*pow(half_time[i], -1.0/3);
            b[i] = 1.005 - pow(half_time[i], -0.5);
            k[i]=log(2)/half_time[i];
            // For the 4-minute compartment, a = 2·4^(-1/3) ≈ 1.26 and b = 1.005 - 0.5 = 0.505, so
            // p_max ≈ 1.26 + 1.98 = 3.24.
            p_max[i]=a[i]+(1/b[i]);
            p_acc[i]=p_i;
            p_acc2[i]=p_i;
            p_acc3[i]=p_i;
            Log.v("a = ",""+a[i]);
            Log.v("b = ",""+b[i]);
        }
    }

    public double noDecoLimit(float p, int elapsedMillis) {
        // Converts elapsed time to minutes to match the half-times, and divides the pressure by
        // the standard atmosphere of 1013.25 to get atmospheres.
        t = (((elapsedMillis/1000.0)/60.0));
        p_abs = (p / SensorManager.PRESSURE_STANDARD_ATMOSPHERE);
        p_in=p_abs-p_wvp;
        p_in=p_in*f_gas;
        max_time = -2;

        for(int i = 0; i < 16; i++)
        {
            // Loading keeps its value between calls, so each call continues from the previous one.
            p_acc[i]=p_in-(p_in-p_acc[i])*exp(-k[i]*t);

            // A negative ratio means this compartment never reaches its limit at this pressure, so
            // it is marked -1 and left out of the minimum.
            if((p_in-p_acc[i])/(p_in-p_max[i])<0)
                total_t[i]=-1;
            else {
                // Solves p_max = p_in - (p_in - p_acc)·2^(-T/half) for T; at 5 atm (p_in 3.95)
                // from surface loading, the 4-minute compartment gives 4·log2(3.16/0.71) ≈ 8.6
                // minutes.
                total_t[i] = half_time[i] * (log((p_in - p_acc[i]) / (p_in - p_max[i])) / log(2));
                if(max_time==-2){
                    max_time=total_t[i];
                }else{
                    if(max_time > total_t[i]){
                        max_time=total_t[i];
                    }
                }
            }
        }
        // A value still at -2 means every compartment was skipped, and 9999 is returned.
        if(max_time<=-2)
            max_time=9999;
        Log.v("max_time = ",""+p_acc[0]);
        Log.v("max_time = ",""+max_time);
        return max_time;
    }

    private final double[] p_max2 = {106.4,83.2,73.8,66.8,60.8,55.6,52.3,50.1,48.5,47.2,46.1,45.1,44.1,43.1,42.4,41.8};
    private double max_time2 = -2;

    public double noDecoLimit2(float p, int elapsedMillis) {
        t = (((elapsedMillis/1000.0)/60.0));
        p_abs = (p / SensorManager.PRESSURE_STANDARD_ATMOSPHERE);
        p_in=p_abs-p_wvp;
        p_in=p_in*f_gas;
        max_time2 = -2;

        for(int i = 0; i < 16; i++)
        {
            p_acc2[i]=p_in-(p_in-p_acc2[i])*exp(-k[i]*t);

            // Uses the same formula as noDecoLimit, but the limit is p_max2[i]/33 and the loading
            // is tracked in p_acc2.
            if((p_in-p_acc2[i])/(p_in-p_max2[i]/33)<0)
                total_t[i]=-1;
            else {
                total_t[i] = half_time[i] * (log((p_in - p_acc2[i]) / (p_in - p_max2[i]/33)) / log(2));
                if(max_time2==-2){
                    max_time2=total_t[i];
                }else{
                    if(max_time2 > total_t[i]){
                        max_time2=total_t[i];
                    }
                }
            }
        }
        if(max_time2<=-2)
            max_time2=9999;
        Log.v("max_time2 = ",""+max_time2);
        return max_time2;

    }

    // half-times and M-values used by noDecoLimit3
    private final double[] half_time3={5,10,20,30,40,60,80,100,120,160,200,240,360,480,480,480};
    private final double[] m0={3.023,2.521,2.041,1.823,1.7,1.569,1.502,1.46,1.432,1.397,1.375,1.36,1.337,1.325,1.325,1.325};
    private double max_time3 = -2;
    public double noDecoLimit3(float p, int elapsedMillis) {
        t = (((elapsedMillis/1000.0)/60.0));
        p_abs = (p / SensorManager.PRESSURE_STANDARD_ATMOSPHERE);
        p_in=p_abs-p_wvp;
        p_in=p_in*f_gas;
        max_time3 = -2;

        for(int i = 0; i < 16; i++)
        {
            // Works out the rate from half_time3 on each call instead of using k.
            p_acc3[i]=p_in-(p_in-p_acc3[i])*exp(-log(2)/half_time3[i]*t);

            if((p_in-p_acc3[i])/(p_in-m0[i])<0)
                total_t[i]=-1;
            else {
                total_t[i] = half_time3[i] * (log((p_in - p_acc3[i]) / (p_in - m0[i])) / log(2));
                if(max_time3==-2){
                    max_time3=total_t[i];
                }else{
                    if(max_time3 > total_t[i]){
                        max_time3=total_t[i];
                    }
                }
            }
        }
        if(max_time3<=-2)
            max_time3=9999;
        Log.v("max_time3 = ",""+max_time3);
        return max_time3;
    }

}
