package componente;

import java.awt.Component;

/**
 * Esta classe implementa um compoente cujos objetos não são visiveis em
 * nenhum container (JTextField, JLabel) Ex: Utilizado para armazenar dados internos
 * dentro de um container utilizando o JPanel ex: Painel pai.
 */
@Deprecated
public class CampoInvisivel extends Component{

    private Object info = null;

    public void setInfo(Object info){
        this.info = info;
    }

    public Object getInfo(){
        return info;
    }

    /**
     * Reads info as text through Util.extrairStr, matching the getText of visible text fields.
     */
    public String getText(){
        return Util.extrairStr(info);
    }
}
