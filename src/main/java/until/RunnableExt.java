/*
 * A Runnable with an empty run and two public string fields, both empty by default, for carrying
 * parameters.
 */
package until;

//Runnable扩展 可以传递参数
public class RunnableExt implements Runnable 
{
	  public String params1="";
	  public String params2="";
	  
	  @Override  
	  public void run() 
	  {
	  }
	
}
