package cz.seltevex.teetimebase.asynch.task;

/// <summary>
/// Delegata používaná při tvorbě Tasku
/// </summary>
public class Functions {
    public interface IFunc<Res>     // metoda bez parametrů s návratovou hodnotou Res
    {
    	/**
    	 * The only delegate here that may throw checked exceptions. Task.executeAsync stores
    	 * anything it throws in OperationResult.Exception.
    	 */
    	Res Func() throws Exception;
    }
    public interface IFunc1<T, Res>     // metoda s návratovou hodnotou Res podle T
    {
    	Res Func(T arg1);
    }
    
    public interface IFunc2<T1, T2, Res>     // metoda s návratovou hodnotou Res podle T1 a T2
    {
    	Res Func(T1 arg1, T2 arg2);
    }
    
    public interface IAction     // metoda bez parametrů a bez návratové hodnoty
    {
    	void Action();
    }
    
    public interface IAction1<T1>     // metoda s parametrem T1 bez návratové hodnoty
    {
    	void Action(T1 arg1);
    }
}
