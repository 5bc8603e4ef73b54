/*
 * Mutable boolean holder that can be shared by reference and changed in place; the no-argument
 * constructor starts it false.
 */
package app.net;

public class BooleanFlag {
    private boolean flag;
    public BooleanFlag(){
        //empty constructor
    }

    public BooleanFlag(boolean flag){
        this.flag = flag;
    }

    public void setFlag(boolean flag){
        this.flag = flag;
    }
    public boolean getFlag(){
        return this.flag;
    }
}
