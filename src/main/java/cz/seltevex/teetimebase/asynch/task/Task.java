package cz.seltevex.teetimebase.asynch.task;

import android.os.AsyncTask;

/// <summary>
/// Třída používaná pro vykonání asynchroní operace
/// </summary>
public class Task implements ServiceEventsListener {
    /**
     * Defaults to this object, so a subclass overriding Completed and Starting gets the events
     * without passing a listener.
     */
    ServiceEventsListener callback = this;

    public Task() {
    }

    /// <summary>
    /// Konstruktor s předpřipraveným návrtaným objektem
    /// </summary>
    /// <param name="callback">Objekt implmentující listener</param>
    public Task(ServiceEventsListener callback) {
        this.callback = callback;
    }

    /// <summary>
    /// Asynchroní zpuštění metody ní nadefinovaném objektu
    /// </summary>
    /// <typeparam name="T">Návratový typ</typeparam>
    /// <param name="func">Dělegát na metodu, která ada být zavolána</param>
    public <T> void executeAsync(final Functions.IFunc<T> func) {
        // AsyncTask must be started from the main thread. On the thread pool executor several
        // operations can run in parallel.
        new AsyncTask<Void, Void, OperationResult<T>>() {
            @Override
            protected void onPreExecute() {
                callback.Starting();
            }

            @Override
            protected OperationResult<T> doInBackground(Void... params) {
                OperationResult<T> r = new OperationResult<T>();
                // Any exception from func is caught, so Completed is always called. On failure
                // Result stays null.
                try {
                    r.Result = func.Func();
                } catch (Exception e) {
                    e.printStackTrace();
                    r.Exception = e;
                }
                return r;
            }

            @Override
            protected void onPostExecute(OperationResult<T> result) {
                callback.Completed(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * The running AsyncTask reads this field when it calls back, so a change also affects
     * operations already started.
     */
    public void setCallback(ServiceEventsListener callback) {
        this.callback = callback;
    }

    // <sumary>
    /// Událost, která nastane při dokončení volání metody dané třídy (i při chybě),
    ///  default implementace nic nedělá
    /// proběhne na UI threadu
    /// </sumary>
    @Override
    public void Completed(OperationResult r) {
    }

    /// <summary>
    /// Prvedení ihned před zacknutím vykonávání operace
    /// default implementace nic nedělá
    /// proběhne na UI threadu
    /// </summary>
    @Override
    public void Starting() {
    }
}
