package componente;

/**
 * Interface que representa a interface de usuário de um seletor de diretório.
 */
public interface DirectoryChooserUI
{
}
