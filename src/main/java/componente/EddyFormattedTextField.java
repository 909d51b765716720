package componente;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.MaskFormatter;

/**
 * Adiciona semi-integração 'mascara' junto ao objeto JFormattedTextField.
 */
public class EddyFormattedTextField extends JFormattedTextField {

    private String mask;
    /**
     * Created once and reinstalled on every mask change. The "" set by the initializer installs
     * nothing until setMask is called.
     */
    private MaskFormatter maskFormatter = new MaskFormatter();

    {
        // Inizialize
        mask = "";
    }

    /**
     * Caracteres da máscara:
     * # (cerquilha) Qualquer número válido. Ex: 0 à 9.
     * U (maiúscula) Somente letras e converte para maiúscula.
     * L (maiúscula) Somente letras e converte para minúscula.
     * A (maiúscula) Qualquer letra ou número.
     * H (maiúscula) Qualquer caractere hexadecimal, de 0 à 9, a à f ou A à F.
     * * (asterisco) Qualquer caractere.
     * ' (aspas) "escapa" e passa a representar o caractere literal.
     */
    public EddyFormattedTextField() {
        super();
    }

    public void setMask(String mask) {
        this.mask = mask;
        maskChange();
    }

    public String getMask() {
        return mask;
    }

    public MaskFormatter getMaskFormatter() {
        return maskFormatter;
    }

    private void maskChange() {
        if (mask == null) {
            // A null mask detaches the formatter from the field.
            maskFormatter.uninstall();
        } else {
            try {
                maskFormatter.setMask(mask);
                // Uninstall then install rebinds the formatter so the new mask takes effect on
                // this field.
                maskFormatter.uninstall();
                maskFormatter.install(this);
            } catch (ParseException ex) {
                // An invalid mask pattern surfaces as an unchecked exception.
                throw new RuntimeException(ex);
            }
        }
    }
}
