/*
 * Supplies the Portuguese texts of beanTex messages as a ListResourceBundle whose getContents
 * returns the shared static table below. Unlike the Hungarian, Slovenian, Turkish and Chinese
 * bundles, this class has no constructor that sets a parent. Any fallback for a missing key
 * therefore depends on a parent that the ResourceBundle machinery assigns through setParent, not
 * on this class.
 */
package com.inet.viewer;

import java.util.ListResourceBundle;

/**
* Class contains strings of messages of beanTex
* language Portuguese
*/

public class beanTex_pt extends ListResourceBundle
{
  /**
   * Besides the common viewer texts, this table carries the tree-structure messages
   * NodeAlreadyExists, EmptyStrings, NoRootLevelNode and NoParent. It also has "ok", "SecEx" and
   * "load", which the Hungarian and Slovenian tables lack. Every key and value must be non-null,
   * because ListResourceBundle throws a NullPointerException on either one. Keys compare
   * case-sensitively, so "Search" and "search" are distinct entries.
   */
  static final Object[][] contents = {
    {"NoRN", "Nome de Relatório ou Motor não especificado!  (Set PARAM name=\"ReportName\"  value= ) OR setReportData(engine)"},
    {"FnoF", "Ficheiro não encontrado: "},
    {"NoSrv", "ERRO Servidor"},
    {"busy", "[ocupado]"},
    {"page", "Página"},
    {"of", "de"},
    {"PrOp", "Opções de Impressão"},
    {"all", "Todos"},
    {"from", "de"},
    {"to_Label", "para"},
    {"curr", "Actual"},
    {"ok", "OK"},
    {"canc", "Cancelar"},
    {"AbPr",  "Cancelar Impressão..."},
    {"SecEx",  "Erro de Segurança!!!"},
    {"PriNo", "Impressora não encontrada!  Impressão não permitida."},
    {"LabExp", "   Exportar"},
    {"ExpForm", "Formato de Exportação"},
    {"SaAs", "Gravar Como"},
    {"Search", "Procurar"},
    {"AbEx", "Exportação cancelada..."},
    {"NoFiNa", "É necessário nome para ficheiro a ser exportado"},
    {"NoFiFo", "Formato de ficheiro não suportado!"},
    {"ExpErr", "Falhou a exportação:"},
    {"ExpEnd", "Exportação completa"},
    {"DelErr", "[Não pode ser apagado. O ficheiro está provavelmente em uso."},
    {"ExpNotPos", "Já existe outra exportação a correr."},
    {"Information", "Informação"},
    {"refr", "Actualizar"},
    {"start", "Primeira Página"},
    {"minus", "Página Anterior"},
    {"plus", "Próxima Página"},
    {"ende", "Última Página"},
    {"actp", "Página Actual"},
    {"printB", "Imprimir Relatório"},
    {"pageB", "Diálogo da Página"},
    {"scaleCh", "Nível de zoom"},
    {"exportB", "Exportar Relatório"},
    {"close", "Fechar a vista actual"},
    {"searchB", "Procurar Próximo"},
    {"search", "Procurar texto"},
    {"RePa", " Introduza Parâmetros do Relatório"},
    {"Back", "<< Atrás"},
    {"Next", "Próximo >>"},
    {"EV", "Insira os valores para o campo de Parâmetros: "},
    {"PH", "Altura da Página"},
    {"PW", "Largura da Página"},
    {"notfound", "Texto não encontrado"},
    {"loaderror", "Erro ao carregar página:"},
    {"preview", "Pré-vizualizar"},
    {"subreport","Sub-relatório"},
    {"load", "carregando..."},
    {"error", "Ocorreu um erro:"},
    {"NodeAlreadyExists", "Nó já existente na árvore."},
    {"EmptyStrings", "Estrutura com texto vazio."},
    {"NoRootLevelNode", "Nós indentados sem nó de raiz."},
    {"NoParent", "Nó sem pai imediato.  Verifique a identação para: "},
    {"drilldown","Expandir"}
  };

 /**
 * @see ListResourceBundle
 */
  public Object[][] getContents(){return contents;}

}
