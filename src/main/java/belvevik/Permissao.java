/*
 * Builds a tree of named items in which each item holds child items and actions, with actions
 * keyed both by name and by a status character. A Permissao keeps only the top-level items and
 * resolves a comma-separated path by descending one name per level from them. Children made
 * through Item.addItem record their parent, which getRoot and getPath walk upward; top-level items
 * have no parent.
 */
package belvevik;

import componente.Util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public class Permissao
{
    public static abstract class Acao
    {
        public abstract void acao();
    }

    public static class Item
    {
        /**
         * Ties a status character and a name to an Acao; as an inner class, each instance belongs
         * to an enclosing Item.
         */
        public class AcaoComponente
        {
            public AcaoComponente(char status, String nome, Acao acao)
            {
                this.status = status;
                this.nome = nome;
                this.acao = acao;
            }

            private char status;
            private String nome;
            private Acao acao;

            public char getStatus() {
                return status;
            }

            public void setStatus(char status) {
                this.status = status;
            }

            public String getNome() {
                return nome;
            }

            public void setNome(String nome) {
                this.nome = nome;
            }

            public Acao getAcao() {
                return acao;
            }

            public void setAcao(Acao acao) {
                this.acao = acao;
            }
        }

        /**
         * Items are created only through the addItem methods, which also register them in a map.
         */
        private Item(String nome)
        {
            setNome(nome);
        }

        public Collection<Item> getItemCollection()
        {
            return mapaItens.values();
        }

        public Item getItem(String nome)
        {
            return mapaItens.get(nome);
        }

        /**
         * put replaces any existing child with the same name, and the new child's parent is this
         * item.
         */
        public Item addItem(String nome)
        {
            Item out = new Item(nome);
            mapaItens.put(nome,out);
            out.pai = Item.this;
            return out;
        }

        public Acao findAcao(String nome)
        {
            Acao out = null;
            AcaoComponente itm = mapaAcao.get(nome);
            if (itm!=null)
            {
                out = itm.getAcao();
            }
            return out;
        }

        /**
         * Returns the stored action, or null when the name is already taken and nothing is stored.
         * A name registered with a null Acao counts as free because findAcao then returns null. An
         * action whose status matches an earlier one replaces it in the status map, so
         * getAcao(char) returns the newer action while getAcaoCount still counts both.
         */
        public Acao addAcao(char status, String nome, Acao acao)
        {
            Acao out = null;
            if (findAcao(nome)==null)
            {
                AcaoComponente tmp = new AcaoComponente(status,nome,acao);
                out = tmp.getAcao();
                mapaAcao.put(nome, tmp);
                mapaAcaoChar.put(status, tmp);
            }
            return out;
        }

        protected Item pai = null;

        public Item getPai()
        {
            return pai;
        }

        public Item getRoot()
        {
            Item itm = Item.this;
            while(itm.getPai()!=null)
            {
                itm = itm.getPai();
            }
            return itm;
        }

        /**
         * Prepends each ancestor's name with ", ", so child "b" under top-level "a" yields "a, b".
         */
        public String getPath()
        {
            String out = getNome();
            Item itm = Item.this;
            while(itm.getPai()!=null)
            {
                itm = itm.getPai();
                out = itm.getNome()+", "+out;
            }
            return out;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public String getDescricao() {
            return descricao;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        private String descricao;
        private HashMap<String, Item> mapaItens = new HashMap<String, Item>();
        private HashMap<String, AcaoComponente> mapaAcao = new HashMap<String, AcaoComponente>();
        /**
         * Indexes the same AcaoComponente objects as mapaAcao, but by status, keeping only one per
         * character.
         */
        private HashMap<Character, AcaoComponente> mapaAcaoChar = new HashMap<Character, AcaoComponente>();
        private String nome;

        /**
         * Counts actions by name, not by status.
         */
        public int getAcaoCount()
        {
            return mapaAcao.size();
        }

        public Acao getAcao(char status)
        {
            Acao out = null;
            AcaoComponente tmp = mapaAcaoChar.get(status);
            if (tmp!=null)
            {
                out = tmp.getAcao();
            }
            return out;
        }

        public int getItemCount()
        {
            return mapaItens.size();
        }

        public Collection<AcaoComponente> getAcaoCollection()
        {
            return mapaAcao.values();
        }
    }

    /**
     * Only top-level items live here; adding an existing name replaces the earlier item.
     */
    private HashMap<String, Item> mapaItens = new HashMap<String, Item>();

    public Item addItem(String nome)
    {
        Item itm = new Item(nome);
        mapaItens.put(nome, itm);
        return itm;
    }

    private Item findItem(String nome)
    {
        return mapaItens.get(nome);
    }

    /**
     * Resolves path elements from index inicio onward under item, returning null on the first
     * missing name. For path [a,b,c] called with inicio 1 on item a, it finds b in a, then c in b,
     * and returns c. inicio must be below path.size().
     */
    private Item getItemRecursivamente(int inicio, Vector path, Item item)
    {
        Item out = null;

        out = item.getItem(path.get(inicio).toString());

        if (out != null)
        {
            inicio++;

            if (inicio>=path.size())
            {
                return out;
            }
            else
            {
                return getItemRecursivamente(inicio, path, out);
            }
        }

        return null;
    }

    public Item getItem(String path)
    {
        // The first element of the split path names the top-level item; the rest are resolved
        // level by level under it.
        Vector cam = Util.desmembrarStr(",", Util.desmascarar(" ", path));
        Item itm = findItem(cam.get(0).toString());

        if (cam!=null&&itm!=null)
        {
            // a path with a single name refers to a top-level item
            if (cam.size()<=1)
            {
                return itm;
            }
            // Descends from the second element, since the first already matched a top-level item.
            return getItemRecursivamente(1,cam,itm);
        }
        else
        {
            return null;
        }
    }

    public Collection<Item> getItemCollection()
    {
        return mapaItens.values();
    }
}
