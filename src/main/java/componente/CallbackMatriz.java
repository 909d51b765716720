package componente;

import java.sql.ResultSet;

/**
 * Implementations must keep the capitalised method name Callback exactly as declared.
 */
@Deprecated
public interface CallbackMatriz {    

    /**
     * @param rs Matriz
     * @param linha linha atual
     * @param anterior Objeto retornado anteriormente
     */
    public Object Callback(ResultSet rs, int linha, Object anterior);
}
