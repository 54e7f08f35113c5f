/*
 * Carries three double values keyed par3, par4 and par5, each 0.0 until its setter runs. It
 * serializes under a fixed version id, so stored copies stay readable while the class is
 * unchanged.
 */
package cz.seltevex.teetimebase.model.coursestat;

import java.io.Serializable;

public class RoundParStats implements Serializable{
    private static final long serialVersionUID = 11L;

    double par3;
    double par4;
    double par5;


    public double getPar3() {
        return par3;
    }

    public void setPar3(double par3) {
        this.par3 = par3;
    }

    public double getPar4() {
        return par4;
    }

    public void setPar4(double par4) {
        this.par4 = par4;
    }

    public double getPar5() {
        return par5;
    }

    public void setPar5(double par5) {
        this.par5 = par5;
    }
}
