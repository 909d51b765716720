package componente;

/**
 * Versão de um sistema: maior.menor.release.
 * O valor inteiro (1.2.3 = 1203) é o que se compara com VERSAO.MIN_VERSAO.
 */
public class Versao {

    private int maior;
    private int menor;
    private int release;

    public Versao(int maior, int menor, int release) {
        this.maior = maior;
        this.menor = menor;
        this.release = release;
    }

    public String getVersao() {
        return maior + "." + menor + "." + release;
    }

    public int getIntValue() {
        return maior * 1000 + menor * 100 + release;
    }
}
