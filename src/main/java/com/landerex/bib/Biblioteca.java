package com.landerex.bib;

import java.util.ArrayList;

/**
 * Holds the catalog list, which starts empty rather than null.
 */
public class Biblioteca 
{
    public ArrayList<CatalogoBiblioteca> listaProyectos;

    public Biblioteca()
    {
        listaProyectos = new ArrayList<CatalogoBiblioteca>();
    }
    
}
