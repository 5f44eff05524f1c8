/* Stand-in for the unserved OkHttpFinal (cn.finalteam:okhttpfinal): only the members this project calls. */
package cn.finalteam.okhttpfinal;

/**
 * The owner of a request (a screen). Its key tags the requests it sends.
 */
public interface HttpCycleContext {

    String getHttpTaskKey();
}
