/*
 * Holds a firmware version string plus model and annex codes, with a setter and a predicate for
 * each known code; 0 in either code means unknown. The codes are private instance fields, so the
 * three-argument constructor takes raw numbers, and only the values listed here make a predicate
 * true.
 */
package dorvonex.Library;

public class CFirmwareVersion {
    private	int		MODEL_UNKNOWN	    = 0;
    private	int		MODEL_GUINNESS_V1_F1= 1;
    private	int		MODEL_BASS2			= 2;
    private	int		MODEL_GUINNESSV1_F1_1=3;
    private	int		MODEL_GUINNESSV1_F1_2P=4;
    private	int		ANNEX_UNKNOWN		= 0;
    private	int		ANNEX_A				= 1;
    private	int		ANNEX_B				= 2;

    private String  m_VersionDate;
    private	int		m_Model;
    private	int		m_Annex;

    /**
     * Starts with an empty version string and both codes unknown, so every Is predicate returns
     * false.
     */
    public  CFirmwareVersion() {
        m_VersionDate	= "";
        m_Model			= MODEL_UNKNOWN;
        m_Annex			= ANNEX_UNKNOWN;
    }

    /**
     * No range check: a code outside the listed values makes all model or annex predicates false.
     */
    public  CFirmwareVersion(String aDate,int Model,int Annex) {
        m_VersionDate	= aDate;
        m_Model			= Model;
        m_Annex			= Annex;
    }

    public  String  Version() {
        return m_VersionDate;
    }

    public  int     Model() {
        return m_Model;
    }

    public  int     Annex() {
        return m_Annex;
    }

    public  void    SetVersion(String    aDate)	{
        m_VersionDate	= aDate;
    }

    public  void    SetModelGuinnessV1_F1()	    { m_Model	= MODEL_GUINNESS_V1_F1; 	}
    public  void    SetModelBass2()	            { m_Model	= MODEL_BASS2;			    }
    public  void    SetModelGuinnessV1_F1_1()   { m_Model	= MODEL_GUINNESSV1_F1_1;    }
    public  void    SetModelGuinnessV1_F1_2P()  { m_Model	= MODEL_GUINNESSV1_F1_2P;   }
    public  void    SetAnnexA()		            { m_Annex	= ANNEX_A;				    }
    public  void    SetAnnexB()		            { m_Annex	= ANNEX_B;				    }

    public  boolean IsGuinnessV1_F1()	    { return m_Model == MODEL_GUINNESS_V1_F1;   }
    public  boolean IsBass2()	            { return m_Model == MODEL_BASS2;            }
    public  boolean IsGuinnessV1_F1_1()     { return m_Model == MODEL_GUINNESSV1_F1_1;  }
    public  boolean IsGuinnessV1_F1_2P()    { return m_Model == MODEL_GUINNESSV1_F1_2P; }
    public  boolean IsAnnexA()	            { return m_Annex == ANNEX_A;                }
    public  boolean IsAnnexB()	            { return m_Annex == ANNEX_B;                }
}
