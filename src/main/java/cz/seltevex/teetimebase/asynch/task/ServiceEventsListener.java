package cz.seltevex.teetimebase.asynch.task;

///<sumary>
/// Listener na události, generovanou při spušetní nebo výsledcích asynchroního volání metody dané třídy
/// </sumary>
public interface ServiceEventsListener
{
	/// <summary>
    /// Událost, která nastane při dokončení volání metody dané třídy (i při chybě)
    /// proběhne na UI threadu
    /// </summary>
    void Completed(OperationResult r);

    /// <summary>
    /// Prvedení ihned před zacknutím vykonávání operace
    /// proběhne na UI threadu
    /// </summary>
    void Starting(); 
}
