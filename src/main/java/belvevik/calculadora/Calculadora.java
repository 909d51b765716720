/*
 * A calculator that keeps its state between calls: processe takes one key label at a time and
 * returns the text to show. acc1 holds the current operand as text, acc2 the left operand saved
 * when a binary operator is pressed, oper the pending operator and mem the memory register. poper
 * says whether the next digit appends to acc1 or replaces it. Keys are checked in a fixed order:
 * memory keys, AC, =, unary operations, binary operators, and anything else is typed in as a digit
 * or point.
 */
package belvevik.calculadora;

import componente.Util;

public class Calculadora
{
	private String acc1 = "0"; 
	private double acc2 = 0;
	private String oper = null;//operação a ser executada
	private double mem = 0;
	
	//possui operador
	private boolean poper = false; 
	
    public String processe(String acao)
    {
    	//caso procure num=> primeira vez
    	if (acc1 == "0" && acao != ".") poper = false;
    	
    	// A point pressed while not typing starts a new number from "0", and poper is then set so
    	// that concatena appends the point, giving "0.".
    	if (!poper && acao == ".") acc1 = "0";
    	if (acc1 == "0" && acao == ".") poper = true;

    	boolean emem = testaSeEMem(acao);
    	if (emem)
    	{
    		memoria(acao);
    		return acc1;
    	}
    	    	
    	if (acao == "AC")
    	{
    		// AC clears the operands and the pending operator but leaves mem as it is.
    		acc2 = 0;
    		acc1 = "0";
    		oper = null;
    		poper = false;
    		return acc1;
    	}   

    	//igual
    	if (acao == "=" && oper == null) return acc1;
    	
    	//igual com contas segintes
    	if (acao == "=" && oper != null)
    	{
    		executar();
    		// After = the next digit starts a new number instead of extending the result.
    		poper = false;
    		return acc1;    		        		
    	}    	    
    	
    	//contas com uma variavel somente    	
    	boolean eOperUnaria = eUnaria(acao);
    	if (eOperUnaria)
    	{
    		executaUnaria(acao);
    		poper = false;
    		return acc1;    		        		
    	}    	
    	
    	//operador
    	boolean eSinal = testaSeESinal(acao);
    	if (eSinal)
    	{
    		// A second operator first finishes the pending one, so 2 + 3 * works out 5 before * is
    		// stored.
    		if (oper != null)
    		{
    			executar();
    			poper = false;
    		}    		
    		// The shown operand becomes the left side, so with 7 - 3 = executar computes acc2 -
    		// acc = 4; order matters for -, / and x^y.
    		acc2 = Double.parseDouble(acc1);
    		oper = acao;
    		poper = false;
    		return acc1;
    	}    	    		    		    	
    	        
    	//caso nada dos anteriores
    	concatena(acao);
    	
    	return acc1;
    }
    
    private void executar()
    {
    	double acc = Double.parseDouble(acc1);
    	
    	if (oper == "+")
    	{
    		double resultado = acc + acc2;
    		acc1 = Util.parseDoubleToXML(resultado);
    		acc2 = 0;
    		oper = null;
    		return;
    	}
    	
    	if (oper == "-")
    	{
    		double resultado = acc2 - acc;
    		acc1 = Util.parseDoubleToXML(resultado);
    		acc2 = 0;
    		oper = null;
    		return;
    	}
    	
    	if (oper == "*")
    	{
    		double resultado = acc * acc2;
    		acc1 = Util.parseDoubleToXML(resultado);
    		acc2 = 0;
    		oper = null;
    		return;
    	}
    	
    	if (oper == "/")
    	{
    		double resultado = acc2 / acc;
    		acc1 = Util.parseDoubleToXML(resultado);
    		acc2 = 0;
    		oper = null;
    		return;
    	}

    	if (oper == "%")
    	{
    		// Percent multiplies: 200 % 15 = gives 200 * 15 / 100 = 30.
    		double resultado = (acc2 * acc) / 100;
    		acc1 = Util.parseDoubleToXML(resultado);
    		acc2 = 0;
    		oper = null;
    		return;
    	}
    	
    	if (oper == "x^y")
    	{
    		double resultado = Math.pow(acc2, acc);
    		acc1 = Util.parseDoubleToXML(resultado);
    		acc2 = 0;
    		oper = null;
    		return;
    	}
    }
    
    private boolean testaSeESinal(String t)
    {
    	if (t == "+" ||
    		t == "-" ||
        	t == "*" ||
        	t == "/" ||
        	t == "%" ||
        	t == "x^y")
    		return true;

    	return false;    	    	
    }
        
    private void concatena(String number)
    {
    	// The first key after an operator or a result replaces the text; later keys append, and a
    	// second point is ignored.
    	if (!poper)
    	{
    		acc1 = number;
    		poper = true;
    		return;
    	}
    	if (".".equals(number) && acc1.contains(".")) return;
    	    	
    	acc1 = acc1 + number;
    }
    
    private void memoria(String m)
    {   	
    	double acc = Double.parseDouble(acc1);
    	if (m == "M+")
    	{
    		mem += acc;//gravar o que ja tem
    		poper = false;
    		return;
    	}
    	
    	if (m == "M-")
    	{
    		mem = mem - acc;//gravar o que ja tem
    		poper = false;
    		return;
    	}
    	
    	if (m == "Mr")
    	{
    		//se acc igual a mem
    		if (acc == mem)
    		{
    			mem = 0;   			
    			poper = false;
    			return;    			
    		}
    		
    		//passe mem para acc e operacao seguinte
    		acc1 = Util.parseDoubleToXML(mem);
    		
    		poper = false;    		
    	}
    }
    
    private boolean testaSeEMem(String t)
    {
    	if (t == "M+" ||
    		   t == "M-" ||
    		   t == "Mr")
    		return true;
    	
    	return false;    	    	
    }
            
    public String testeDeMemoria()
    {
    	if (mem != 0) return " M ";
    	
    	return "  ";
    }
    
    private boolean eUnaria(String teste)
    {
    	if (teste == "1/x" ||
    		   teste == "sqrt" ||
    		   teste == "+/-")
    		return true;
    	
    	return false;    	    	
    }
    
    private void executaUnaria(String acao)
    {
    	double acc = Double.parseDouble(acc1);
    	if (acao == "1/x") 
    	{
    		acc1 = Util.parseDoubleToXML(1/acc);
    		return;
    	}
    	
    	if (acao == "sqrt") 
    	{
    		acc1 = Util.parseDoubleToXML(Math.sqrt(acc));
    		return;
    	}

    	if (acao == "+/-") 
    	{
    		// The result is turned back into text, so a later parseDouble reads it again.
    		acc1 = Util.parseDoubleToXML(acc * -1);
    		return;
    	}
    }
}
