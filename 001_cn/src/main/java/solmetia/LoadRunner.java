/*
 * Prints start and end markers for transactions to standard output; main runs one named
 * transaction from start to end with mode AUTO.
 */
package solmetia;

public class LoadRunner {

	/**
	 * Mode value that end_transaction only prints.
	 */
	public static final int AUTO = 0;
	
	public static void start_transaction(String command) {
		System.out.println("start_transaction: "+command);
	}
	
	public static void end_transaction(String command, int mode) {
		System.out.println("end_transaction: "+command+", mode = "+mode);
 	}
	
	public static void main(String[] args)
	{
		start_transaction("HelloWorld");
		
		end_transaction("HelloWorld",AUTO);
		
	}
	
}
