/*
 * Builds one greenDAO session over a database: the constructor copies the per-DAO config for each
 * of the three entity types and gives each copy an identity scope of the requested type. It then
 * creates the DAOs on those copies and registers them by entity class. The getters hand out those
 * DAOs, and clear() empties the identity caches held in the copies.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig catDaoConfig;
    private final DaoConfig lessonDaoConfig;
    private final DaoConfig testResultDaoConfig;

    private final CatDao catDao;
    private final LessonDao lessonDao;
    private final TestResultDao testResultDao;

    /**
     * daoConfigMap must hold an entry for CatDao, LessonDao and TestResultDao; a missing one makes
     * get return null and the clone call throw. The configs are set up before the DAOs are built
     * from them.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        catDaoConfig = daoConfigMap.get(CatDao.class).clone();
        catDaoConfig.initIdentityScope(type);

        lessonDaoConfig = daoConfigMap.get(LessonDao.class).clone();
        lessonDaoConfig.initIdentityScope(type);

        testResultDaoConfig = daoConfigMap.get(TestResultDao.class).clone();
        testResultDaoConfig.initIdentityScope(type);

        catDao = new CatDao(catDaoConfig, this);
        lessonDao = new LessonDao(lessonDaoConfig, this);
        testResultDao = new TestResultDao(testResultDaoConfig, this);

        registerDao(Cat.class, catDao);
        registerDao(Lesson.class, lessonDao);
        registerDao(TestResult.class, testResultDao);
    }
    
    public void clear() {
        catDaoConfig.clearIdentityScope();
        lessonDaoConfig.clearIdentityScope();
        testResultDaoConfig.clearIdentityScope();
    }

    public CatDao getCatDao() {
        return catDao;
    }

    public LessonDao getLessonDao() {
        return lessonDao;
    }

    public TestResultDao getTestResultDao() {
        return testResultDao;
    }

}
