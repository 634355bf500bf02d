// Stand-in for the data model's DAO factory.
package model.alratro.dao;

public class ALRATROFactoryHome {
}
