package cz.seltevex.teetimebase.asynch.task;

/// <summary>
/// Třída zapouzdřující výsledek operace (nahrání dat a pod.)
/// </summary>
/// <typeparam name="T">Návratový typ výsledku</typeparam>
public class OperationResult<T>
{
    /// <summary>
    /// Značka události
    /// </summary>
    public Object Tag;

    /// <summary>
    /// Výsledek operace, platná hodnota pokud Exception==null
    /// </summary>
    public T Result;

    
    /// <summary>
    /// Chyba, která nastala při vykonání operace
    /// </summary>
    public Exception Exception;
}
